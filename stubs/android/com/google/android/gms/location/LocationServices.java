/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class LocationServices {

    public static final Api API = new Api();

    /** Location settings are satisfied when a location provider is on; else the user is sent to turn one on. */
    public static final SettingsApi SettingsApi = (client, request) -> {
        LocationManager manager = manager(client.getContext());
        boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationSettingsResult result = new LocationSettingsResult(new Status(on
                ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return callback -> new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    };

    /** Each listener is handed on as one framework listener, so asking again replaces its request. */
    private static final Map<LocationListener, android.location.LocationListener> LISTENERS = new HashMap<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // Only high accuracy uses GPS; any other priority uses the network provider, at the
            // fastest interval with no distance limit.
            manager(client.getContext()).requestLocationUpdates(
                    request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                            ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                    request.getFastestInterval(), 0, LISTENERS.computeIfAbsent(listener, l -> l::onLocationChanged),
                    Looper.getMainLooper());
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener handedOn = LISTENERS.remove(listener);
            if (handedOn != null) manager(client.getContext()).removeUpdates(handedOn);
        }
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix over the enabled providers; null when there is none or no permission. */
    static Location lastLocation(Context context) {
        LocationManager manager = manager(context);
        Location best = null;
        try {
            // This is the newest fix among the enabled providers, not a fused fix as Play Services
            // gives.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
