package com.lantelio.base.ui.base;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lantelio.base.di.AppModule;
import com.lantelio.base.di.DaggerSdkComponent;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.mvp.PermissionsView;

/**
 * Base of the SDK's activities. All of them, their module fragments and the transaction timer use
 * one SdkComponent per application, so they share one SdkBus and one DataManager.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static SdkComponent sdkComponent;

    public SdkComponent getSdkComponent() {
        return getSdkComponent(getApplication());
    }

    public static synchronized SdkComponent getSdkComponent(Application application) {
        if (sdkComponent == null || sdkComponent.application() != application) {
            sdkComponent = DaggerSdkComponent.builder().appModule(new AppModule(application)).build();
        }
        return sdkComponent;
    }

    private static final int PERMISSIONS_REQUEST = 7001;
    private PermissionsView.PermissionsResultListener permissionsListener;

    /**
     * GRANTED when every permission is held, else DENIED (the module then asks for them).
     */
    public PermissionsView.PermissionStatus checkPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionsView.PermissionStatus.DENIED;
            }
        }
        return PermissionsView.PermissionStatus.GRANTED;
    }

    /**
     * Asks the user; the listener hears GRANTED when all are given, DENIED_PERMANENTLY when one was
     * refused for good ("don't ask again"), else DENIED.
     */
    public void askPermissions(PermissionsView.PermissionsResultListener listener, String... permissions) {
        permissionsListener = listener;
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST || permissionsListener == null) {
            return;
        }
        PermissionsView.PermissionStatus status = grantResults.length == 0
                ? PermissionsView.PermissionStatus.DENIED : PermissionsView.PermissionStatus.GRANTED;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    status = PermissionsView.PermissionStatus.DENIED_PERMANENTLY;
                    break;
                }
                status = PermissionsView.PermissionStatus.DENIED;
            }
        }
        PermissionsView.PermissionsResultListener listener = permissionsListener;
        permissionsListener = null;
        listener.onPermissionResult(status);
    }
}
