/*
 * Starts the ID scanning activity with a settings object and a result callback. setSdkConfig
 * creates the instance and stores the config, and initialise, called on that instance, puts the
 * config, a ScanResultReceiver wrapping the callback, and the caller's class name into the intent
 * extras before starting IDScannerActivity.
 */
package com.zennetia.android.sdk.scanid.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.callback.OctusResultCallback;
import com.zennetia.android.sdk.scanid.response.ScanResultReceiver;

public class Octus {

    private static Octus instance;
    /**
     * The config is static, so each setSdkConfig call replaces the config that every existing
     * instance sends from initialise.
     */
    private static OctusConfig octusConfig;

    private Boolean shouldEnableLogs = false;


    private Octus(OctusConfig config) {
        octusConfig = config;
    }

    public static Octus setSdkConfig(OctusConfig octusConfig) {
        return instance = new Octus(octusConfig);
    }

    public Octus enableLogs() {
        shouldEnableLogs = true;
        return this;
    }

    public void initialise(Context activityClass, OctusResultCallback octusRC) {
        new StringBuilder().append("initialise: activity ").append(activityClass.getClass().getName());
        // The no-argument Handler binds to the calling thread's Looper, so initialise must run on
        // a thread that has one, such as the main thread.
        ScanResultReceiver receiver = new ScanResultReceiver(new Handler(), octusRC);
        Intent intent = new Intent(activityClass, IDScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("SETTINGS", octusConfig);
        bundle.putParcelable("CALLBACK", receiver);
        bundle.putString("CLASS_REFERENCE", activityClass.getClass().getName());
        intent.putExtras(bundle);
        activityClass.startActivity(intent);
    }

}
