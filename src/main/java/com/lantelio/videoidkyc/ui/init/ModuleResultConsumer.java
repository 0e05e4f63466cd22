package com.lantelio.videoidkyc.ui.init;

import android.util.Log;

import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.module.FlowModule;

import io.reactivex.functions.Consumer;

/**
 * Passes each finished module's result to the flow manager, which picks the next step; this needs
 * flowManager to be created already.
 */
class ModuleResultConsumer implements Consumer<FlowModule.FlowModuleResult> {
    private InitContract.InitPresenterImpl presenter;

    ModuleResultConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(FlowModule.FlowModuleResult result) throws InvalidFlowException {
        Log.d(presenter.logTag, "attachToSdkBus: flowModuleResult: accept: Accepting flow module result = " + result);
        presenter.flowManager.onFlowResult(result);
    }
}
