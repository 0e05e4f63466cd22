/*
 * Handles a failed markTxnSuccessful call from the result screen. It prints and logs the error
 * under the presenter's log tag, then starts the same delayed auto-close that the success path
 * uses, so the screen closes whether or not the call succeeded.
 */
package com.lantelio.videoidkyc.screens.result;

import android.util.Log;

import io.reactivex.functions.Consumer;

@SuppressWarnings("WeakerAccess")
final class MarkErrorConsumer implements Consumer<Throwable> {
    private ResultContract.ResultPresenter resultPresenter;

    @SuppressWarnings("WeakerAccess")
    MarkErrorConsumer(ResultContract.ResultPresenter resultPresenter) {
        this.resultPresenter = resultPresenter;
    }

    @SuppressWarnings({"NullableProblems", "ThrowablePrintedToSystemOut"})
    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Log.e(
            resultPresenter.logTag,
            "markTxnSuccessful: OnError: " + throwable.getMessage(), throwable
        );
        resultPresenter.scheduleAutoClose();
    }
}
