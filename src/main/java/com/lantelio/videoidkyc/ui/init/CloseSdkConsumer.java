package com.lantelio.videoidkyc.ui.init;

import androidx.core.util.Pair;

import io.reactivex.functions.Consumer;

/**
 * Final exit point: a null code falls back to 333 and a null message to a generic text before the
 * view closes with the user id and result code.
 */
class CloseSdkConsumer implements Consumer<Pair<Integer, String>> {
    private InitContract.InitPresenterImpl presenter;

    CloseSdkConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Pair<Integer, String> errorDetails) {

        int errorCode = errorDetails.first != null ? errorDetails.first : 333;
        String errorMessage = errorDetails.second != null ? errorDetails.second : "There seems to be an unknown issue. Please try again later.";

        presenter.getView().closeSdkWithError(errorCode, errorMessage,presenter.getDataManager().getUserId(),
                presenter.getDataManager().getResultCode());
    }
}
