/*
 * Builds a title-less, non-cancelable dialog showing progress_bar_dialoge on a transparent window,
 * so only the layout's own content is visible and neither Back nor an outside touch dismisses it.
 */
package com.AlleRo.Utills;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.AlleRo.R;

public class GoogleProgressDialog extends Dialog {

    public GoogleProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_bar_dialoge);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }
}
