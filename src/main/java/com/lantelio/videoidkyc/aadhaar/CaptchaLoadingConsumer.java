/*
 * Subscribe-time hook for the captcha fetch chains that shows a "Refreshing captcha..." loader.
 * The Disposable is ignored, and the loader is hidden later by the success or error step.
 */
package com.lantelio.videoidkyc.aadhaar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class CaptchaLoadingConsumer implements Consumer<Disposable> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    CaptchaLoadingConsumer(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        presenter.getView().showLoading("Refreshing captcha...");
    }
}
