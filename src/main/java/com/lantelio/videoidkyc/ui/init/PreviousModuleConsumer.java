package com.lantelio.videoidkyc.ui.init;

import com.lantelio.base.flow.InvalidFlowException;

import io.reactivex.functions.Consumer;

/**
 * The integer payload is ignored; any event steps the flow back one module.
 */
class PreviousModuleConsumer implements Consumer<Integer> {
    private InitContract.InitPresenterImpl presenter;

    PreviousModuleConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Integer ignored) throws InvalidFlowException {
        presenter.flowManager.onFlowModuleBack();
    }
}
