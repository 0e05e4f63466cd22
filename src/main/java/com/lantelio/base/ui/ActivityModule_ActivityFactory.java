/*
 * Supplies the BaseActivity held by an ActivityModule as a Dagger Factory. Both get and
 * provideInstance route to proxyActivity, which calls the module's activity(). If that returns
 * null, Preconditions.checkNotNull throws a NullPointerException with the given message.
 */
package com.lantelio.base.ui;

import com.lantelio.base.ui.base.BaseActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ActivityFactory implements Factory<BaseActivity> {
  /**
   * The only state; each get call asks this module again.
   */
  private final ActivityModule module;

  public ActivityModule_ActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public BaseActivity get() {
    return provideInstance(module);
  }

  public static BaseActivity provideInstance(ActivityModule module) {
    return proxyActivity(module);
  }

  public static ActivityModule_ActivityFactory create(ActivityModule module) {
    return new ActivityModule_ActivityFactory(module);
  }

  public static BaseActivity proxyActivity(ActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.activity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
