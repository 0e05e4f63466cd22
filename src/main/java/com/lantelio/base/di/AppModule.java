/*
 * Dagger module that exposes the Application given at construction both as Application and as a
 * Context qualified with ApplicationContext, so application-wide objects need not hold an
 * Activity.
 */
package com.lantelio.base.di;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the host application, also as the application context.
 */
@Module
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Application app() {
        return application;
    }

    @Provides
    @ApplicationContext
    Context ctx() {
        return application;
    }
}
