package com.lantelio.videoidkyc.ui.init;

import com.lantelio.base.flow.LocalClientConfig;

import io.reactivex.functions.Consumer;

/**
 * Success handler for session start, called after the flow manager has been built from the mapped
 * config.
 */
class SessionStartedConsumer implements Consumer<LocalClientConfig> {
    private InitContract.InitPresenterImpl presenter;

    SessionStartedConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(LocalClientConfig localClientConfig) {
        presenter.getView().hideLoading();
        presenter.flowManager.start();
    }
}
