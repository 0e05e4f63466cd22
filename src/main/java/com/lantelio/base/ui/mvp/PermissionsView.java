package com.lantelio.base.ui.mvp;

/**
 * A screen that checks and asks for runtime permissions.
 */
public interface PermissionsView {

    PermissionStatus checkPermissions(String... permissions);

    void askPermissions(PermissionsResultListener listener, String... permissions);

    enum PermissionStatus {
        /**
         * DENIED_PERMANENTLY: the system will not ask again, so only the app's settings can grant
         * it.
         */
        GRANTED, DENIED, DENIED_PERMANENTLY
    }

    interface PermissionsResultListener {
        void onPermissionResult(PermissionStatus status);
    }
}
