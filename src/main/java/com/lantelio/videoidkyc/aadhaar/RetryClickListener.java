/*
 * Dialog button handler for the unlinked-mobile popup raised by SubmitErrorHandler. It reaches the
 * presenter through that handler's package-visible field and asks the view to show its retry
 * control.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    private SubmitErrorHandler submitHandler;

    RetryClickListener(SubmitErrorHandler submitHandler) {
        this.submitHandler = submitHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        submitHandler.presenter.getView().showRetry();
    }
}
