/*
 * Makes the version-name string from NetworkDataManager.NetworkDataManagerModule available to
 * Dagger. get() and the static provideInstance() both lead to proxyVersionName(), which calls the
 * module's versionName() and rejects a null result.
 */
package com.lantelio.base.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkDataManager_NetworkDataManagerModule_VersionNameFactory implements Factory<String> {
  private final NetworkDataManager.NetworkDataManagerModule module;

  public NetworkDataManager_NetworkDataManagerModule_VersionNameFactory(NetworkDataManager.NetworkDataManagerModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideInstance(module);
  }

  public static String provideInstance(NetworkDataManager.NetworkDataManagerModule module) {
    return proxyVersionName(module);
  }

  public static NetworkDataManager_NetworkDataManagerModule_VersionNameFactory create(NetworkDataManager.NetworkDataManagerModule module) {
    return new NetworkDataManager_NetworkDataManagerModule_VersionNameFactory(module);
  }

  public static String proxyVersionName(NetworkDataManager.NetworkDataManagerModule instance) {
    // checkNotNull throws NullPointerException with this message when versionName() returns null.
    // Nothing is cached here, so each call reaches versionName() again.
    return Preconditions.checkNotNull(instance.versionName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
