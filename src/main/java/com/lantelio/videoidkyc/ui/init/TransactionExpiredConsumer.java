package com.lantelio.videoidkyc.ui.init;

import androidx.core.util.Pair;

import io.reactivex.functions.Consumer;

/**
 * Expiry reuses the close path with its own code, 777, so callers can tell it apart from 333.
 */
class TransactionExpiredConsumer implements Consumer<Boolean> {
    private InitContract.InitPresenterImpl presenter;

    TransactionExpiredConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Boolean transactionExpired) {

        // Code not "333" but 777
        presenter.getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(777, "Transaction expired!"));
    }
}
