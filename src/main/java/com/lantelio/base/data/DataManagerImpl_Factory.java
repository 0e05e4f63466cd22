/*
 * Dagger factory that builds DataManagerImpl from an Application provider and a NetworkDataManager
 * provider. get() asks both providers for their values and calls the constructor, so each get()
 * makes a new instance. create() wraps the providers, and newDataManagerImpl() builds one directly
 * from values already in hand.
 */
package com.lantelio.base.data;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManagerImpl_Factory implements Factory<DataManagerImpl> {
  private final Provider<Application> applicationProvider;

  private final Provider<NetworkDataManager> networkDataManagerProvider;

  public DataManagerImpl_Factory(Provider<Application> applicationProvider,
      Provider<NetworkDataManager> networkDataManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.networkDataManagerProvider = networkDataManagerProvider;
  }

  @Override
  public DataManagerImpl get() {
    return provideInstance(applicationProvider, networkDataManagerProvider);
  }

  public static DataManagerImpl provideInstance(Provider<Application> applicationProvider,
      Provider<NetworkDataManager> networkDataManagerProvider) {
    // The providers are read at call time, not when the factory is built, and in the constructor's
    // argument order.
    return new DataManagerImpl(applicationProvider.get(), networkDataManagerProvider.get());
  }

  public static DataManagerImpl_Factory create(Provider<Application> applicationProvider,
      Provider<NetworkDataManager> networkDataManagerProvider) {
    return new DataManagerImpl_Factory(applicationProvider, networkDataManagerProvider);
  }

  public static DataManagerImpl newDataManagerImpl(Application application,
      NetworkDataManager networkDataManager) {
    return new DataManagerImpl(application, networkDataManager);
  }
}
