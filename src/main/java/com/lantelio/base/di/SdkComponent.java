/*
 * Application-wide (@Singleton) Dagger component assembled from four modules. It exposes the SDK
 * bus, the data manager, the application-qualified Context and the Application.
 */
package com.lantelio.base.di;

import android.app.Application;
import android.content.Context;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.data.NetworkDataManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = { AppModule.class, SdkBus.SdkModule.class, DataManager.DataManagerModule.class, 
    NetworkDataManager.NetworkDataManagerModule.class })
public interface SdkComponent {

  SdkBus sdkBus();
  DataManager dm();
  @ApplicationContext Context appCtx();
  Application application();
}
