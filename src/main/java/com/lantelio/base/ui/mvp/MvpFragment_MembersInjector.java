/*
 * Fills the presenter field of an MvpFragment. injectMembers pulls a presenter from the Provider
 * and passes it to the static injectPresenter, which assigns the public field directly. create
 * only wraps the provider, and no other state is kept.
 */
package com.lantelio.base.ui.mvp;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MvpFragment_MembersInjector<V extends BaseView, Presenter extends BasePresenter<V>>
    implements MembersInjector<MvpFragment<V, Presenter>> {
  private final Provider<Presenter> presenterProvider;

  public MvpFragment_MembersInjector(Provider<Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static <V extends BaseView, Presenter extends BasePresenter<V>>
      MembersInjector<MvpFragment<V, Presenter>> create(Provider<Presenter> presenterProvider) {
    return new MvpFragment_MembersInjector<V, Presenter>(presenterProvider);
  }

  @Override
  public void injectMembers(MvpFragment<V, Presenter> instance) {
    // Overwrites any presenter already present, unlike MvpFragment.injectDependencies, which
    // checks for null first.
    injectPresenter(instance, presenterProvider.get());
  }

  public static <V extends BaseView, Presenter extends BasePresenter<V>>
      void injectPresenter(MvpFragment<V, Presenter> instance, Presenter presenter) {
    instance.presenter = presenter;
  }
}
