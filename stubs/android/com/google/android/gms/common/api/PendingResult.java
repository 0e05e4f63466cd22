/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<? super R> callback);
}
