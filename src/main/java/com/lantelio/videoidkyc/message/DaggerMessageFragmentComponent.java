/*
 * Builds the injector for MessageFragment. The nested builder collects an SdkComponent, and
 * build() refuses to continue without one. Each inject() call casts the fragment and gives it a
 * fresh MessagePresenterImpl made from the SdkComponent's bus and data manager. The SdkComponent
 * is the only state held and is read on every injection, so sdkComponent(...) must be called
 * before build().
 */
package com.lantelio.videoidkyc.message;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerMessageFragmentComponent implements MessageFragment.MessageFragmentComponent {
  private SdkComponent sdkComponent;

  private DaggerMessageFragmentComponent(DaggerMessageFragmentComponent.DaggerMessageFragmentComponentBuilder builder) {
    initialize(builder);
  }

  public static DaggerMessageFragmentComponent.DaggerMessageFragmentComponentBuilder builder() {
    return new DaggerMessageFragmentComponent.DaggerMessageFragmentComponentBuilder();
  }

  private void initialize(final DaggerMessageFragmentComponent.DaggerMessageFragmentComponentBuilder builder) {
    this.sdkComponent = builder.sdkComponent;
  }

  @Override
  public void inject(final BaseFragment fragment) {
    // Any BaseFragment that is not a MessageFragment fails here with ClassCastException.
    injectMessageFragment((MessageFragment) fragment);
  }

  private MessageFragment injectMessageFragment(MessageFragment instance) {
    MvpFragment_MembersInjector.injectPresenter(instance, messagePresenterImpl());
    return instance;
  }

  /**
   * A new presenter is built on each call, so every injected fragment gets its own. A null bus or
   * data manager from the SdkComponent throws NullPointerException with this message instead of
   * reaching the presenter.
   */
  private MessageContract.MessagePresenterImpl messagePresenterImpl() {
    return new MessageContract.MessagePresenterImpl(Preconditions.checkNotNull(sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(sdkComponent.dm(), "Cannot return null from a non-@Nullable component method"));
  }

  public static class DaggerMessageFragmentComponentBuilder {
    private SdkComponent sdkComponent;

    private DaggerMessageFragmentComponentBuilder() {
    }

    public DaggerMessageFragmentComponent.DaggerMessageFragmentComponentBuilder sdkComponent(
        SdkComponent sdkComponent) {
      // Null is rejected at once, so the null check in build() only trips when this setter was
      // never called.
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    public MessageFragment.MessageFragmentComponent build() {
      if (sdkComponent == null) {
        throw new IllegalStateException(com.lantelio.base.di.SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMessageFragmentComponent(this);
    }
  }
}
