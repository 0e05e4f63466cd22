/*
 * Success callback of the consent-store request: it hides the loading overlay, then emits a
 * SUCCESS flow-module result with null data on the SdkBus.
 */
package com.lantelio.videoidkyc.consent;

import com.lantelio.base.flow.module.FlowModule;

import io.reactivex.functions.Action;

final class ConsentSavedAction implements Action {
    private ConsentContract.ConsentPresenterImpl presenter;

    ConsentSavedAction(ConsentContract.ConsentPresenterImpl p) {
        presenter = p;
    }

    @Override
    public void run() {
        presenter.getView().hideLoading();
        presenter.getSdkBus().flowModuleResult
                .onNext(new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS));
    }
}
