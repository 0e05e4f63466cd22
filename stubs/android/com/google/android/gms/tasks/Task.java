/*
 * Stand-in for Google Play Services location (com.google.android.gms.location / .tasks / .common.api),
 * which cannot be had: only the members this app calls, handing on to the framework's LocationManager.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs its work on the main thread after the caller returns, and hands the result to listeners of a live activity. */
public class Task<T> {

    private final Callable<T> work;

    public Task(Callable<T> work) {
        this.work = work;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        // Each listener reruns the work, while a Play Services Task runs once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                listener.onSuccess(work.call());
            } catch (Exception e) {
                // A failed task calls no success listener.
            }
        });
        return this;
    }
}
