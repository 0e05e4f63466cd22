/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.common.api;

/** The API a GoogleApiClient is built for; the framework needs no connection, so it carries nothing. */
public final class Api {
}
