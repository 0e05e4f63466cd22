/*
 * Supplies the AppCompatActivity held by an ActivityModule as a Dagger Factory. get and
 * provideInstance both end in proxyAppCompatActivity, which returns module.appCompatActivity(). A
 * null result makes Preconditions.checkNotNull throw a NullPointerException carrying the given
 * message.
 */
package com.lantelio.base.ui;

import androidx.appcompat.app.AppCompatActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_AppCompatActivityFactory
    implements Factory<AppCompatActivity> {
  private final ActivityModule module;

  public ActivityModule_AppCompatActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public AppCompatActivity get() {
    return provideInstance(module);
  }

  public static AppCompatActivity provideInstance(ActivityModule module) {
    return proxyAppCompatActivity(module);
  }

  /**
   * Only wraps the module; nothing is resolved until get is called.
   */
  public static ActivityModule_AppCompatActivityFactory create(ActivityModule module) {
    return new ActivityModule_AppCompatActivityFactory(module);
  }

  public static AppCompatActivity proxyAppCompatActivity(ActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.appCompatActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
