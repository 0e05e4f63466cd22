/*
 * Builds the consent fragment's dependencies by hand. The Builder must receive a non-null
 * SdkComponent before build, and inject then creates a new ConsentPresenterImpl from that
 * component's bus and data manager and places it in the fragment. Each inject call makes its own
 * presenter.
 */
package com.lantelio.videoidkyc.consent;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class ConsentFragmentComponentImpl implements 
        ConsentFragment.ConsentFragmentComponent {
  private SdkComponent sdkComponent;

  private ConsentFragmentComponentImpl(Builder builder) {
    this.sdkComponent = builder.component;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public final void inject(BaseFragment fragment) {
    // The cast means only a ConsentFragment may be passed; any other fragment fails with
    // ClassCastException.
    injectPresenter((ConsentFragment) fragment);
  }

  private ConsentFragment injectPresenter(ConsentFragment instance) {
    // Both dependencies are null-checked, so a bad SdkComponent fails here rather than inside the
    // presenter.
    MvpFragment_MembersInjector.injectPresenter(instance, new ConsentContract.ConsentPresenterImpl(
        Preconditions.checkNotNull(sdkComponent.sdkBus(),
                "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(sdkComponent.dm(),
                "Cannot return null from a non-@Nullable component method")));
    return instance;
  }

  public static class Builder {
    private SdkComponent component;

    private Builder() {}

    public final ConsentFragment.ConsentFragmentComponent build() {
      // Fails with IllegalStateException if sdkComponent was never called.
      if (component == null) {
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new ConsentFragmentComponentImpl(this);
    }

    public final Builder sdkComponent(SdkComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }
  }
}
