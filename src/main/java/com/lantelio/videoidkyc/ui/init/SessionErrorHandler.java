package com.lantelio.videoidkyc.ui.init;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.util.Util;

import io.reactivex.functions.Consumer;

/**
 * Any error in the session chain, including a bad config version or a parse failure, hides the
 * loader and closes with a code and message taken from the throwable.
 */
class SessionErrorHandler implements Consumer<Throwable> {
    private InitContract.InitPresenterImpl presenter;

    SessionErrorHandler(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) {
        throwable.printStackTrace();
        Log.e(presenter.logTag, "initiateSession: OnError: " + throwable.getMessage(), throwable);
        presenter.getView().hideLoading();
        presenter.getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(Util.getInitSdkErrorCode(throwable), Util.getInitSdkErrorMessage(throwable)));
    }
}
