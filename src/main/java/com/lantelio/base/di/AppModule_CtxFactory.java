/*
 * Exposes AppModule.ctx() as a Dagger Factory<Context>. DaggerSdkComponent.appCtx() calls the
 * static proxyCtx() directly instead of going through a factory instance.
 */
package com.lantelio.base.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_CtxFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_CtxFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(AppModule module) {
    return proxyCtx(module);
  }

  public static AppModule_CtxFactory create(AppModule module) {
    return new AppModule_CtxFactory(module);
  }

  public static Context proxyCtx(AppModule instance) {
    // A null Context from ctx() is rejected with NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.ctx(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
