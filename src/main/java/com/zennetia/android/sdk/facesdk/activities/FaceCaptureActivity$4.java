package com.zennetia.android.sdk.facesdk.activities;

import android.content.Context;
import android.os.Vibrator;

/**
 * Run on the UI thread when the face has been captured and the blink or smile step begins: a short
 * vibration tells the user.
 */
public class FaceCaptureActivity$4 implements Runnable {

    private final FaceCaptureActivity activity;

    public FaceCaptureActivity$4(FaceCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
    }
}
