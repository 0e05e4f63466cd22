/*
 * Builds NetworkDataManagerImpl for the Dagger graph from three providers, one for each
 * constructor argument. get() asks every provider for a value on each call, so it returns a new
 * instance every time unless an outer scope caches it. create() only wraps the providers.
 * newNetworkDataManagerImpl builds an instance directly from ready values.
 */
package com.lantelio.base.data;

import com.lantelio.vikycapi.api.ApiService;
import com.lantelio.vikycapi.wedoapi.WedoApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkDataManagerImpl_Factory implements Factory<NetworkDataManagerImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<WedoApiService> wedoApiServiceProvider;

  private final Provider<String> versionNameProvider;

  public NetworkDataManagerImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<WedoApiService> wedoApiServiceProvider, Provider<String> versionNameProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.wedoApiServiceProvider = wedoApiServiceProvider;
    this.versionNameProvider = versionNameProvider;
  }

  @Override
  public final NetworkDataManagerImpl get() {
    return provideInstance(apiServiceProvider, wedoApiServiceProvider, versionNameProvider);
  }

  public static NetworkDataManagerImpl provideInstance(Provider<ApiService> apiServiceProvider,
      Provider<WedoApiService> wedoApiServiceProvider, Provider<String> versionNameProvider) {
    // Providers are read in constructor order: the API service first, then the Wedo service, then
    // the version name.
    return new NetworkDataManagerImpl(apiServiceProvider.get(), wedoApiServiceProvider.get(), versionNameProvider.get());
  }

  public static NetworkDataManagerImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<WedoApiService> wedoApiServiceProvider, Provider<String> versionNameProvider) {
    return new NetworkDataManagerImpl_Factory(apiServiceProvider, wedoApiServiceProvider, versionNameProvider);
  }

  public static NetworkDataManagerImpl newNetworkDataManagerImpl(ApiService apiService,
      WedoApiService wedoApiService, String versionName) {
    return new NetworkDataManagerImpl(apiService, wedoApiService, versionName);
  }
}
