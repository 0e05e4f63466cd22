package com.lantelio.videoidkyc.ui.init;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Shows the loader as soon as the session request is subscribed; both the success and error
 * handlers hide it.
 */
class InitContract$InitPresenterImpl$4 implements Consumer<Disposable> {
    private InitContract.InitPresenterImpl presenter;

    InitContract$InitPresenterImpl$4(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Disposable disposable) {
        presenter.getView().showLoading("Initializing Session...");
    }
}
