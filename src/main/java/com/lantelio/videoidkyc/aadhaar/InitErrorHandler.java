/*
 * Error step for initWedoSession. Unlike the captcha and submit handlers, an error claimed by the
 * IO interceptor is followed by showRetry on the view. Otherwise code 390008 leads to the
 * UIDAI-unavailable popup, and anything else leads to the product-select popup.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.wedoapi.WedoApiException;

import io.reactivex.functions.Consumer;

final class InitErrorHandler implements Consumer<Throwable> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    InitErrorHandler(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(presenter.logTag, "init: OnError: " + throwable.getMessage(), throwable);

        presenter.getView().hideLoading();
        // The interceptor's true result here triggers showRetry instead of ending handling.
        if (Util.ioExceptionInterceptor(throwable, presenter.getSdkBus()))
            presenter.getView().showRetry();
        else if (throwable instanceof WedoApiException && ((WedoApiException) throwable).getCode() == 390008)
            presenter.getSdkBus().showPopup.onNext(new Pair<>("We are currently unable to access UIDAI website. Please try again after sometime.", presenter.uidaiUnavailableListener));
        else
            presenter.getSdkBus().showPopup.onNext(new Pair<>("We are facing some issues. Please try again later.", presenter.productSelectListener));
    }
}
