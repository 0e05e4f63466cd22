/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * Returns void here, not Play Services' PendingResult.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
