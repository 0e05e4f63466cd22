/*
 * Runs when the markTxnSuccessful call completes and starts the presenter's delayed auto-close,
 * the same step MarkErrorConsumer takes on failure.
 */
package com.lantelio.videoidkyc.screens.result;

import io.reactivex.functions.Action;

@SuppressWarnings("WeakerAccess")
final class MarkSuccessAction implements Action {
    private ResultContract.ResultPresenter resultPresenter;

    @SuppressWarnings("WeakerAccess")
    MarkSuccessAction(ResultContract.ResultPresenter resultPresenter) {
        this.resultPresenter = resultPresenter;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void run() {
        resultPresenter.scheduleAutoClose();
    }
}
