/*
 * Lets Dagger obtain the WedoApiService from NetworkDataManager.NetworkDataManagerModule. The
 * instance get() and the static provideInstance() both end in proxyWedoApiService(), and create()
 * builds the factory statically.
 */
package com.lantelio.base.data;

import com.lantelio.vikycapi.wedoapi.WedoApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkDataManager_NetworkDataManagerModule_WedoApiServiceFactory implements Factory<WedoApiService> {
  private final NetworkDataManager.NetworkDataManagerModule module;

  public NetworkDataManager_NetworkDataManagerModule_WedoApiServiceFactory(NetworkDataManager.NetworkDataManagerModule module) {
    this.module = module;
  }

  @Override
  public WedoApiService get() {
    return provideInstance(module);
  }

  public static WedoApiService provideInstance(NetworkDataManager.NetworkDataManagerModule module) {
    return proxyWedoApiService(module);
  }

  public static NetworkDataManager_NetworkDataManagerModule_WedoApiServiceFactory create(NetworkDataManager.NetworkDataManagerModule module) {
    return new NetworkDataManager_NetworkDataManagerModule_WedoApiServiceFactory(module);
  }

  public static WedoApiService proxyWedoApiService(NetworkDataManager.NetworkDataManagerModule instance) {
    // Calls wedoApiService() on every invocation, and a null return raises NullPointerException
    // with this message. DaggerSdkComponent wraps this factory in DoubleCheck, so the service is
    // made only once per component.
    return Preconditions.checkNotNull(instance.wedoApiService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
