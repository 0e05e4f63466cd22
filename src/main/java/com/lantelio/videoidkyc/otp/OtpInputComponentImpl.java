/*
 * Pairs OtpInputFragment with its presenter. The Builder stores an SdkComponent, and build() turns
 * a missing one into IllegalStateException. inject() hands the fragment a newly made
 * OtpVerifyPresenterImpl built from the component's bus and data manager.
 */
package com.lantelio.videoidkyc.otp;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Injects an OtpInputFragment with a new OtpVerifyPresenterImpl.
 */
public final class OtpInputComponentImpl implements OtpInputFragment.OtpInputComponent {
  private SdkComponent sdkComponent;

  private OtpInputComponentImpl(
      OtpInputComponentImpl.Builder builder) {
    initialize(builder);
  }

  public static OtpInputComponentImpl.Builder builder() {
    return new OtpInputComponentImpl.Builder();
  }

  private void initialize(final OtpInputComponentImpl.Builder builder) {
    // The builder's component is copied once here and read again on every injection.
    this.sdkComponent = builder.sdkComponent;
  }

  @Override
  public void inject(final BaseFragment fragment) {
    // Passing any fragment other than an OtpInputFragment throws ClassCastException.
    injectOtpInputFragment((OtpInputFragment) fragment);
  }

  private OtpInputFragment injectOtpInputFragment(OtpInputFragment instance) {
    MvpFragment_MembersInjector.injectPresenter(instance, otpVerifyPresenterImpl());
    return instance;
  }

  /**
   * Each call creates a separate presenter. A null bus or data manager stops with
   * NullPointerException carrying this message.
   */
  private OtpVerification.OtpVerifyPresenterImpl otpVerifyPresenterImpl() {
    return new OtpVerification.OtpVerifyPresenterImpl(Preconditions.checkNotNull(sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(sdkComponent.dm(), "Cannot return null from a non-@Nullable component method"));
  }

  public static final class Builder {
    private SdkComponent sdkComponent;

    private Builder() {
    }

    public OtpInputComponentImpl.Builder setSdkComponent(SdkComponent sdkComponent) {
      // Null is rejected immediately, so build() only fails when this setter was never called.
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    public OtpInputFragment.OtpInputComponent build() {
      if (sdkComponent == null) {
        throw new IllegalStateException(com.lantelio.base.di.SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new OtpInputComponentImpl(this);
    }
  }
}
