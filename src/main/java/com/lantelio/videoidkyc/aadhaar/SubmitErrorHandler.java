/*
 * Error step for submitAadhaarInfo. Wedo API errors with the listed codes are handled in place: a
 * bad captcha, an invalid number or an expired VID each show a field error and then call
 * refetchCaptcha. An unlinked mobile shows a popup whose button calls showRetry. Every other error
 * takes the shared path: the IO interceptor first, then the UIDAI-unavailable or product-select
 * popup.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.wedoapi.WedoApiException;

import io.reactivex.functions.Consumer;

final class SubmitErrorHandler implements Consumer<Throwable> {
    /**
     * Package-visible and final so RetryClickListener can reach the presenter through this
     * handler.
     */
    final UidaiFlowContracts.AadhaarPresenterImpl presenter;

    SubmitErrorHandler(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(presenter.logTag, "onProceedClicked: OnError: " + throwable.getMessage(), throwable);
        presenter.getView().hideLoading();
        if (throwable instanceof WedoApiException) {
            WedoApiException e = (WedoApiException) throwable;
            switch (e.getCode()) {
                case 390001:
                    presenter.getView().showCaptchaError("Invalid captcha!");
                    // refetchCaptcha replaces the image and, through CaptchaLoadedConsumer,
                    // empties the typed captcha text.
                    presenter.refetchCaptcha();
                    // Returning keeps the shared popup path below from also firing for a code that
                    // was handled.
                    return;
                case 390004:
                    // UID wrong
                case 390010:
                    presenter.getView().showAadhaarError("Invalid Aadhaar/VID!");
                    presenter.refetchCaptcha();
                    return;
                case 390007:
                    presenter.getView().showAadhaarError("VID expired!");
                    presenter.refetchCaptcha();
                    return;
                case 390012:
                    // Each popup gets a new RetryClickListener wrapping this handler.
                    presenter.getSdkBus().showPopup.onNext(new Pair<>("Mobile number is not linked with this Aadhaar number. Please enter the Aadhaar number which has mobile number linked.", new RetryClickListener(this)));
                    return;
            }
        }
        // Unmatched Wedo codes and every non-Wedo error arrive here.
        if (!Util.ioExceptionInterceptor(throwable, presenter.getSdkBus())) {
            if (throwable instanceof WedoApiException && ((WedoApiException) throwable).getCode() == 390008)
                presenter.getSdkBus().showPopup.onNext(new Pair<>("We are currently unable to access UIDAI website. Please try again after sometime.", presenter.uidaiUnavailableListener));
            else
                presenter.getSdkBus().showPopup.onNext(new Pair<>("We are facing some issues. Please try again later.", presenter.productSelectListener));
        }
    }
}
