/*
 * Builds and holds the SDK's object graph. The Builder collects modules, the constructor wires
 * providers once, and the accessors hand out instances. Each provider wrapped by
 * DoubleCheck.provider creates its object on the first get() and returns that same object
 * afterwards, so SdkBus, both API services, the version name, NetworkDataManager and DataManager
 * exist once per component. DataManager is built from the Application and NetworkDataManager,
 * which is built from the two API services and the version name.
 */
package com.lantelio.base.di;

import android.app.Application;
import android.content.Context;

import com.lantelio.base.SdkBus;
import com.lantelio.base.SdkBus_SdkModule_SdkBusFactory;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.data.DataManagerImpl_Factory;
import com.lantelio.base.data.NetworkDataManager;
import com.lantelio.base.data.NetworkDataManagerImpl_Factory;
import com.lantelio.base.data.NetworkDataManager_NetworkDataManagerModule_ApiServiceFactory;
import com.lantelio.base.data.NetworkDataManager_NetworkDataManagerModule_VersionNameFactory;
import com.lantelio.base.data.NetworkDataManager_NetworkDataManagerModule_WedoApiServiceFactory;
import com.lantelio.vikycapi.api.ApiService;
import com.lantelio.vikycapi.wedoapi.WedoApiService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSdkComponent implements SdkComponent {
  /**
   * Kept only for appCtx() and application(), which call the module directly on every call instead
   * of going through a provider.
   */
  private AppModule appModule;

  private Provider<SdkBus> sdkBusProvider;

  private AppModule_AppFactory appProvider;

  private Provider<ApiService> apiServiceProvider;

  private Provider<WedoApiService> wedoApiServiceProvider;

  private Provider<String> versionNameProvider;

  private NetworkDataManagerImpl_Factory networkDataManagerImplProvider;

  private Provider<NetworkDataManager> ndmProvider;

  private DataManagerImpl_Factory dataManagerImplProvider;

  private Provider<DataManager> dmProvider;

  private DaggerSdkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each factory is created from providers assigned on earlier lines. Moving
   * a line above its inputs would pass still-null fields into that factory.
   */
  private void initialize(final Builder builder) {

    this.sdkBusProvider = DoubleCheck.provider(SdkBus_SdkModule_SdkBusFactory.create(builder.sdkModule));

    // Not wrapped in DoubleCheck, so every get() on it calls AppModule.app() again.
    this.appProvider = AppModule_AppFactory.create(builder.appModule);

    this.apiServiceProvider = DoubleCheck.provider(NetworkDataManager_NetworkDataManagerModule_ApiServiceFactory.create(builder.networkDataManagerModule));

    this.wedoApiServiceProvider = DoubleCheck.provider(NetworkDataManager_NetworkDataManagerModule_WedoApiServiceFactory.create(builder.networkDataManagerModule));

    this.versionNameProvider = DoubleCheck.provider(NetworkDataManager_NetworkDataManagerModule_VersionNameFactory.create(builder.networkDataManagerModule));

    this.networkDataManagerImplProvider = NetworkDataManagerImpl_Factory.create(apiServiceProvider, wedoApiServiceProvider, versionNameProvider);

    // The raw cast lets the concrete factory back a Provider<NetworkDataManager>. DoubleCheck then
    // makes the network manager a single instance that every DataManager built here shares.
    this.ndmProvider = DoubleCheck.provider((Provider) networkDataManagerImplProvider);

    this.dataManagerImplProvider = DataManagerImpl_Factory.create(appProvider, ndmProvider);

    this.dmProvider = DoubleCheck.provider((Provider) dataManagerImplProvider);

    this.appModule = builder.appModule;
  }

  @Override
  public SdkBus sdkBus() {
    return sdkBusProvider.get();
  }

  @Override
  public DataManager dm() {
    return dmProvider.get();
  }

  @Override
  public Context appCtx() {
    return AppModule_CtxFactory.proxyCtx(appModule);
  }

  @Override
  public Application application() {
    return AppModule_AppFactory.proxyApp(appModule);
  }

  public static final class Builder {
    private SdkBus.SdkModule sdkModule;

    private AppModule appModule;

    private NetworkDataManager.NetworkDataManagerModule networkDataManagerModule;

    private Builder() {
    }

    /**
     * sdkModule and networkDataManagerModule fall back to default-constructed modules. A missing
     * AppModule instead fails with IllegalStateException naming the class, since build() has no
     * default for it.
     */
    public SdkComponent build() {
      if (sdkModule == null) {
        this.sdkModule = new SdkBus.SdkModule();
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkDataManagerModule == null) {
        this.networkDataManagerModule = new NetworkDataManager.NetworkDataManagerModule();
      }
      return new DaggerSdkComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null argument throws NullPointerException here, so build() only ever sees an unset
      // module, never an explicit null.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder sdkModule(SdkBus.SdkModule sdkModule) {
      this.sdkModule = Preconditions.checkNotNull(sdkModule);
      return this;
    }

    public Builder networkDataManagerModule(NetworkDataManager.NetworkDataManagerModule networkDataManagerModule) {
      this.networkDataManagerModule = Preconditions.checkNotNull(networkDataManagerModule);
      return this;
    }
  }
}
