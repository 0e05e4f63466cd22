/*
 * Stand-in for Google Play Services' ConnectionResult, which cannot be had: the result code of a
 * Play Services check.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /**
     * Only SUCCESS is defined here. Play Services' class also has failure codes, such as
     * SERVICE_MISSING.
     */
    public static final int SUCCESS = 0;
}
