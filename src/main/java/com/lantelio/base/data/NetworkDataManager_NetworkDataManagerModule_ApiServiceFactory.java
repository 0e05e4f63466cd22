/*
 * Supplies ApiService to the Dagger graph by calling apiService() on the module instance it holds.
 * Each get() calls the module again, so any reuse of one ApiService depends on that method or an
 * outer scope.
 */
package com.lantelio.base.data;

import com.lantelio.vikycapi.api.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkDataManager_NetworkDataManagerModule_ApiServiceFactory implements 
        Factory<ApiService> {
  private final NetworkDataManager.NetworkDataManagerModule module;

  public NetworkDataManager_NetworkDataManagerModule_ApiServiceFactory(
      NetworkDataManager.NetworkDataManagerModule module) {
    this.module = module;
  }

  @Override
  public final ApiService get() {
    return provideInstance(module);
  }

  public static ApiService provideInstance(NetworkDataManager.NetworkDataManagerModule module) {
    return proxyApiService(module);
  }

  public static NetworkDataManager_NetworkDataManagerModule_ApiServiceFactory create(
      NetworkDataManager.NetworkDataManagerModule module) {
    return new NetworkDataManager_NetworkDataManagerModule_ApiServiceFactory(module);
  }

  public static ApiService proxyApiService(
      NetworkDataManager.NetworkDataManagerModule instance) {
    // A null from the module fails here with a NullPointerException that carries this message, so
    // null never reaches NetworkDataManagerImpl.
    return Preconditions.checkNotNull(instance.apiService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
