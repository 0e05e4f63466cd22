package com.lantelio.videoidkyc.ui.init;

import io.reactivex.functions.Consumer;

/**
 * The Boolean is ignored; any event asks the flow manager to load the bridging module.
 */
class ProductSelectConsumer implements Consumer<Boolean> {
    private InitContract.InitPresenterImpl presenter;

    ProductSelectConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Boolean ignored) {

        presenter.flowManager.loadBridgingModule();
    }
}
