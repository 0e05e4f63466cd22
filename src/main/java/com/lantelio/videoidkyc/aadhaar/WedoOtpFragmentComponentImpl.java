/*
 * Creates the dependency component for WedoOtpFragment from an SdkComponent supplied through its
 * builder. The builder rejects a null SdkComponent when it is set and throws IllegalStateException
 * from build() if none was set. As a result, every built instance holds a non-null sdkComponent,
 * which inject later reads for the presenter's sdkBus() and dm().
 */
package com.lantelio.videoidkyc.aadhaar;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Wires WedoOtpFragment with a new OTP input presenter on each injection; no other members are set.
 */
public final class WedoOtpFragmentComponentImpl
    implements WedoOtpFragment.WedoOtpFragmentComponent {
  private SdkComponent sdkComponent;

  private WedoOtpFragmentComponentImpl(Builder builder) {
    // Copies the builder's sdkComponent; the builder itself is not kept.
    this.sdkComponent = builder.sdkComponent;
  }
  
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(BaseFragment fragment) {
    // The cast throws ClassCastException if this component is used to inject any fragment other
    // than WedoOtpFragment.
    injectWedoOtpFragment((WedoOtpFragment) fragment);
  }

  private WedoOtpFragment injectWedoOtpFragment(WedoOtpFragment instance) {
    // A null sdkBus() or dm() stops injection with a NullPointerException carrying this message,
    // so the fragment never gets a presenter built from null.
    MvpFragment_MembersInjector.injectPresenter(instance, 
      new UidaiFlowContracts.OtpPresenterImpl(
                              Preconditions.checkNotNull(
        sdkComponent.sdkBus(), 
        "Cannot return null from a non-@Nullable component method"), 
                              Preconditions.checkNotNull(
        sdkComponent.dm(), 
        "Cannot return null from a non-@Nullable component method")));
    return instance;
  }

  public static final class Builder {
    private SdkComponent sdkComponent;
    
    private Builder() {
    }
    
    public Builder setSdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }
    
    public WedoOtpFragment.WedoOtpFragmentComponent build() {
      if (sdkComponent == null) {
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new WedoOtpFragmentComponentImpl(this);
    }
  }
}
