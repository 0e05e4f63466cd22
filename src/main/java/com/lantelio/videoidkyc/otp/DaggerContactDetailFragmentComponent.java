/*
 * Builds the injector for ContactDetailFragment. A Builder takes the SdkComponent, and build()
 * throws IllegalStateException if it was never set. Each inject() call gives the fragment a new
 * ContactDetailPresenterImpl made from that component's bus and data manager. The SdkComponent
 * reference is the only state kept.
 */
package com.lantelio.videoidkyc.otp;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerContactDetailFragmentComponent implements ContactDetailFragment.ContactDetailFragmentComponent {
  private SdkComponent sdkComponent;

  private DaggerContactDetailFragmentComponent(
      DaggerContactDetailFragmentComponent.Builder builder) {
    initialize(builder);
  }

  public static DaggerContactDetailFragmentComponent.Builder builder() {
    return new DaggerContactDetailFragmentComponent.Builder();
  }

  private void initialize(
      final DaggerContactDetailFragmentComponent.Builder builder) {
    this.sdkComponent = builder.sdkComponent;
  }

  @Override
  public void inject(final BaseFragment fragment) {
    // Other BaseFragment types fail here with ClassCastException.
    injectContactDetailFragment((ContactDetailFragment) fragment);
  }

  private ContactDetailFragment injectContactDetailFragment(ContactDetailFragment instance) {
    MvpFragment_MembersInjector.injectPresenter(instance, contactDetailPresenterImpl());
    return instance;
  }

  /**
   * A separate presenter is made per injection. Null from either SdkComponent accessor throws
   * NullPointerException here, before any presenter exists.
   */
  private OtpVerification.ContactDetailPresenterImpl contactDetailPresenterImpl() {
    return new OtpVerification.ContactDetailPresenterImpl(Preconditions.checkNotNull(sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(sdkComponent.dm(), "Cannot return null from a non-@Nullable component method"));
  }

  public static final class Builder {
    private SdkComponent sdkComponent;

    private Builder() {
    }

    public DaggerContactDetailFragmentComponent.Builder sdkComponent(SdkComponent sdkComponent) {
      // Null is rejected here, so build() only fails when this setter was skipped.
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    public ContactDetailFragment.ContactDetailFragmentComponent build() {
      if (sdkComponent == null) {
        throw new IllegalStateException(com.lantelio.base.di.SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerContactDetailFragmentComponent(this);
    }
  }
}
