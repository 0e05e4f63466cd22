package com.lantelio.base.ui.base;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelio.base.di.AppModule;
import com.lantelio.base.di.DaggerSdkComponent;
import com.lantelio.base.di.SdkComponent;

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
}
