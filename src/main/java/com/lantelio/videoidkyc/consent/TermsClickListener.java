package com.lantelio.videoidkyc.consent;

import android.view.View;

/**
 * Despite its name, this is bound to the proceed button, and passes the checkbox state to
 * submitConsent.
 */
final class TermsClickListener implements View.OnClickListener {
    private ConsentFragment fragment;

    TermsClickListener(ConsentFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.presenter.submitConsent(fragment.tncCheckBox.isChecked());
    }
}
