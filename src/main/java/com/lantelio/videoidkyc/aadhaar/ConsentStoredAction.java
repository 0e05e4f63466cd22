/*
 * Completion step after consent is stored. It hides the saving loader, clears the captcha view and
 * calls initWedoSession, which puts up its own loader.
 */
package com.lantelio.videoidkyc.aadhaar;

import io.reactivex.functions.Action;

final class ConsentStoredAction implements Action {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    ConsentStoredAction(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.getView().hideLoading();

        // Now call the init api
        presenter.getView().clearCaptcha();
        presenter.initWedoSession();
    }
}
