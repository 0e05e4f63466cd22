/*
 * Subscribe hook passed to doOnSubscribe for the failure reports; it keeps the presenter but
 * ignores the disposable, so subscribing adds no side effect.
 */
package com.lantelio.facesdk;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class PresenterSubscribeConsumer implements Consumer<Disposable> {

    private FaceCaptureContract.FaceCapturePresenterImpl presenter;

    PresenterSubscribeConsumer(FaceCaptureContract.FaceCapturePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Disposable ignored) throws Exception {
        // nothing to do on subscribe
    }
}
