/*
 * Subscribe-time hook for the consent save that shows a "Saving consent..." loader.
 * ConsentStoredAction or ConsentErrorHandler hides it.
 */
package com.lantelio.videoidkyc.aadhaar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class ConsentSavingLoader implements Consumer<Disposable> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    ConsentSavingLoader(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        presenter.getView().showLoading("Saving consent...");
    }
}
