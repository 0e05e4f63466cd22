/*
 * Subscription hook of the consent-store request: it shows the "Saving consent..." overlay as soon
 * as the request is subscribed, before any result arrives.
 */
package com.lantelio.videoidkyc.consent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class ConsentLoadingStarter implements Consumer<Disposable> {
    private ConsentContract.ConsentPresenterImpl presenter;

    ConsentLoadingStarter(ConsentContract.ConsentPresenterImpl p) {
        presenter = p;
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        presenter.getView().showLoading("Saving consent...");
    }
}
