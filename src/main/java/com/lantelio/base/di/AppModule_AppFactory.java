/*
 * Exposes AppModule.app() as a Dagger Factory<Application>. get(), provideInstance() and
 * proxyApp() form one chain that ends in the module call.
 */
package com.lantelio.base.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_AppFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_AppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideInstance(module);
  }

  public static Application provideInstance(AppModule module) {
    return proxyApp(module);
  }

  public static AppModule_AppFactory create(AppModule module) {
    return new AppModule_AppFactory(module);
  }

  public static Application proxyApp(AppModule instance) {
    // Nothing is cached: each call invokes app() again, and a null Application throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(instance.app(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
