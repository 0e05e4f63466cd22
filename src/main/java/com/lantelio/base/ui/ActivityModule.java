package com.lantelio.base.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelio.base.ui.base.BaseActivity;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the SDK's activity, as a BaseActivity and as an AppCompatActivity.
 */
@Module
public class ActivityModule {

    private final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Provides
    BaseActivity activity() {
        return activity;
    }

    /**
     * Same instance as activity(); code that needs only an AppCompatActivity can be injected
     * without knowing BaseActivity.
     */
    @Provides
    AppCompatActivity appCompatActivity() {
        return activity;
    }
}
