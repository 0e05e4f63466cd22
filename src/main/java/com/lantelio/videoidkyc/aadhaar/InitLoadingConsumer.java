/*
 * Subscribe-time hook for initWedoSession that shows a two-line loader asking the user not to
 * press back. InitSuccessConsumer or InitErrorHandler hides it.
 */
package com.lantelio.videoidkyc.aadhaar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class InitLoadingConsumer implements Consumer<Disposable> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    InitLoadingConsumer(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        presenter.getView().showLoading("Connecting to UIDAI website...\nPlease do not press back.");
    }
}
