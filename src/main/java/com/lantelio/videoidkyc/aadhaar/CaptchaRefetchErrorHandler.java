/*
 * Error step for refetchCaptcha. It logs the error and removes the loader. Unless the shared
 * IO-exception interceptor claims the error, it shows a popup whose button either closes the SDK
 * or returns to product selection.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.wedoapi.WedoApiException;

import io.reactivex.functions.Consumer;

final class CaptchaRefetchErrorHandler implements Consumer<Throwable> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    CaptchaRefetchErrorHandler(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(presenter.logTag, "refetchCaptcha: OnError: " + throwable.getMessage(), throwable);

        presenter.getView().hideLoading();
        // When Util.ioExceptionInterceptor returns true, no popup is shown here.
        if (!Util.ioExceptionInterceptor(throwable, presenter.getSdkBus())) {
            // Code 390008 attaches the UIDAI-unavailable listener, which closes the SDK. Any other
            // error attaches the listener that reloads the product select screen.
            if (throwable instanceof WedoApiException && ((WedoApiException) throwable).getCode() == 390008)
                presenter.getSdkBus().showPopup.onNext(new Pair<>("We are currently unable to access UIDAI website. Please try again after sometime.", presenter.uidaiUnavailableListener));
            else
                presenter.getSdkBus().showPopup.onNext(new Pair<>("We are facing some issues. Please try again later.", presenter.productSelectListener));
        }
    }
}
