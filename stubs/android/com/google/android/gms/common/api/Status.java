/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int statusCode;
    private final String resolutionAction;

    /** resolutionAction: the settings screen where the user can satisfy what the status asks. */
    public Status(int statusCode, String resolutionAction) {
        this.statusCode = statusCode;
        this.resolutionAction = resolutionAction;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Starts the settings screen itself, not Play Services' resolution PendingIntent.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(resolutionAction), requestCode);
    }
}
