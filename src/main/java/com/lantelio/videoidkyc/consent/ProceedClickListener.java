package com.lantelio.videoidkyc.consent;

import android.view.View;

/**
 * Bound to the proceed button; passes the checkbox state to submitConsent.
 */
final class ProceedClickListener implements View.OnClickListener {
    private ConsentFragment fragment;

    ProceedClickListener(ConsentFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        // The checkbox is read when the button is clicked, so submitConsent gets its state at that
        // moment.
        fragment.presenter.submitConsent(fragment.tncCheckBox.isChecked());
    }
}
