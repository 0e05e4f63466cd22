/*
 * Error step for acceptConsent. After logging and hiding the loader, it lets
 * Util.fatalAndIoExceptionInterceptor take the error first. An ApiException with one of the seven
 * listed codes becomes a fatal exception with code 333 and a generic message. Other API errors
 * become a popup with Util's message and no listener. Any other throwable becomes a fatal
 * exception built from Util's code and message.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.functions.Consumer;

final class ConsentErrorHandler implements Consumer<Throwable> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    ConsentErrorHandler(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(presenter.logTag, "storeConsent: OnError: " + throwable.getMessage(), throwable);

        presenter.getView().hideLoading();
        // A true result from the interceptor ends handling here.
        if (!Util.fatalAndIoExceptionInterceptor(throwable, presenter.getSdkBus())) {
            SdkBus sdkBus = presenter.getSdkBus();
            if (throwable instanceof ApiException) {
                ApiException e = (ApiException) throwable;
                String message = Util.getErrorMessage(e);
                // The seven codes fall through to one shared fatal branch, so a code added to this
                // list gets the same generic message.
                switch (e.getCode()) {
                    case 380109:
                    case 380110:
                    case 380111:
                    case 380112:
                    case 380113:
                    case 380027:
                    case 380029:
                        sdkBus.fatalException.onNext(new Pair<>(333, "There seems to be an unknown issue. Please try again later."));
                        break;
                    default:
                        // No click listener is attached to this popup.
                        sdkBus.showPopup.onNext(new Pair<>(message, null));
                }
            } else {
                sdkBus.fatalException.onNext(new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
            }
        }
    }
}
