/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private final Context context;

    GoogleApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The framework's LocationManager needs no connection. */
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is ignored; every client reads location.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
