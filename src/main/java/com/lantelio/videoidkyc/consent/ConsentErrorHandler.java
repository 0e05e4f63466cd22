/*
 * Error callback of the consent-store request. It prints and logs the failure, hides the loading
 * overlay, and then lets Util's fatal and IO interceptor claim the throwable; only when that
 * interceptor returns false does the presenter's error mapping run.
 */
package com.lantelio.videoidkyc.consent;

import android.util.Log;

import com.lantelio.base.util.Util;

import io.reactivex.functions.Consumer;

final class ConsentErrorHandler implements Consumer<Throwable> {
    private ConsentContract.ConsentPresenterImpl presenter;

    ConsentErrorHandler(ConsentContract.ConsentPresenterImpl p) {
        presenter = p;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Log.e(presenter.logTag, "storeConsent: OnError: " + throwable.getMessage(), throwable);
        presenter.getView().hideLoading();
        if (Util.fatalAndIoExceptionInterceptor(throwable, presenter.getSdkBus())) {
            return;
        }
        ConsentContract.ConsentPresenterImpl.handleStoreConsentError(presenter, throwable, presenter.getSdkBus());
    }
}
