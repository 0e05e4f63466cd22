/*
 * Fills the presenter field of an MvpActivity. injectMembers takes a presenter from the Provider
 * on each call and hands it to the static injectPresenter. injectPresenter assigns it directly to
 * the protected field, which it can reach because it shares the package. create only wraps the
 * provider.
 */
package com.lantelio.base.ui.mvp;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MvpActivity_MembersInjector<View extends BaseView, Presenter extends BasePresenter<View>>
    implements MembersInjector<MvpActivity<View, Presenter>> {
  private final Provider<Presenter> presenterProvider;

  public MvpActivity_MembersInjector(Provider<Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static <View extends BaseView, Presenter extends BasePresenter<View>>
      MembersInjector<MvpActivity<View, Presenter>> create(Provider<Presenter> presenterProvider) {
    return new MvpActivity_MembersInjector<View, Presenter>(presenterProvider);
  }

  @Override
  public void injectMembers(MvpActivity<View, Presenter> instance) {
    // Whether this is a new or shared presenter depends on the provider's scope.
    injectPresenter(instance, presenterProvider.get());
  }

  public static <View extends BaseView, Presenter extends BasePresenter<View>>
      void injectPresenter(MvpActivity<View, Presenter> instance, Presenter presenter) {
    instance.presenter = presenter;
  }
}
