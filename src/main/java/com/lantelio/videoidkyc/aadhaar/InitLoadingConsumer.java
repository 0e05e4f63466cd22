package com.lantelio.videoidkyc.aadhaar;

import io.reactivex.functions.Consumer;

/**
 * Shows the connecting message while init runs and asks the user not to press back.
 */
final class InitLoadingConsumer implements Consumer {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    InitLoadingConsumer(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Object o) throws Exception {
        presenter.getView().showLoading("Connecting to UIDAI website...\nPlease do not press back.");
    }
}
