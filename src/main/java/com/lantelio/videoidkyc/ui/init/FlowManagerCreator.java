package com.lantelio.videoidkyc.ui.init;

import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.flowmanager.FlowManagerImpl;

import io.reactivex.functions.Consumer;

/**
 * Stores the config and creates a fresh flow manager, replacing any earlier one; it is started
 * only later by the success handler.
 */
class FlowManagerCreator implements Consumer<LocalClientConfig> {
    private InitContract.InitPresenterImpl presenter;

    FlowManagerCreator(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(LocalClientConfig localClientConfig) {
        presenter.getDataManager().setClientConfig(localClientConfig);

        // create flow.
        presenter.flowManager = new FlowManagerImpl(
                localClientConfig,
                presenter.flowManagerCallback
        );
    }
}
