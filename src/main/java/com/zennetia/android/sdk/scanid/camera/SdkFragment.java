package com.zennetia.android.sdk.scanid.camera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The display's size in pixels and its rotation (Surface.ROTATION_*), as the camera preview lays
 * itself out.
 */
public final class SdkFragment {

    private SdkFragment() {
    }

    /**
     * Re-read from the context's resources on every call, so a configuration change shows up in
     * the next call; nothing is cached.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns one of Surface.ROTATION_0, _90, _180 or _270 for the default display.
        return windowManager.getDefaultDisplay().getRotation();
    }
}
