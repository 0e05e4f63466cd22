/*
 * Builds the dependency component for the Aadhaar input screen and sets its two members. Each
 * inject call creates a fresh AadhaarPresenterImpl from the SdkComponent's sdkBus() and dm(),
 * installs it through the MVP members injector, and then gives the fragment a new
 * PasswordMaskTransformation. The builder is the only way to create an instance, and it must
 * receive a non-null SdkComponent before build().
 */
package com.lantelio.videoidkyc.aadhaar;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;
import com.lantelio.videoidkyc.masking.PasswordMaskTransformation;

import dagger.internal.Preconditions;

public final class AadhaarInputComponentImpl
    implements AadhaarInputFragment.AadhaarInputComponent {
  private SdkComponent sdkComponent;

  private AadhaarInputComponentImpl(Builder builder) {
    this.sdkComponent = builder.sdkComponent;
  }
  
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(BaseFragment fragment) {
    // The cast throws ClassCastException if this component is used on any fragment that is not an
    // AadhaarInputFragment.
    injectAadhaarInputFragment((AadhaarInputFragment) fragment);
  }

  private AadhaarInputFragment injectAadhaarInputFragment(AadhaarInputFragment instance) {
    // Both accessors are null-checked, so a null sdkBus() or dm() stops injection with the given
    // message before any presenter exists.
    MvpFragment_MembersInjector.injectPresenter(instance, 
      new UidaiFlowContracts.AadhaarPresenterImpl(
                              Preconditions.checkNotNull(
        sdkComponent.sdkBus(), 
        "Cannot return null from a non-@Nullable component method"), 
                              Preconditions.checkNotNull(
        sdkComponent.dm(), 
        "Cannot return null from a non-@Nullable component method")));
    AadhaarInputMembersInjector.injectTransformationMethod(
        instance, new PasswordMaskTransformation());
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
    
    public AadhaarInputFragment.AadhaarInputComponent build() {
      // Catches the case where setSdkComponent was never called; passing null to it is already
      // rejected there.
      if (sdkComponent == null) {
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new AadhaarInputComponentImpl(this);
    }
  }
}
