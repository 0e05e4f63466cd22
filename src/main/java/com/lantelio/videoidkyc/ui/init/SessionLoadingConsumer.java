package com.lantelio.videoidkyc.ui.init;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Shows the loader as soon as the session request is subscribed; both the success and error
 * handlers hide it.
 */
class SessionLoadingConsumer implements Consumer<Disposable> {
    private InitContract.InitPresenterImpl presenter;

    SessionLoadingConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Disposable disposable) {
        presenter.getView().showLoading("Initializing Session...");
    }
}
