/*
 * Dagger component that fills a DocFragment's presenter. The builder requires an SdkComponent.
 * inject casts the fragment and hands it a new DocScanPresenterImpl built from that component's
 * sdkBus() and dm() values, so each inject call creates a fresh presenter.
 */
package com.lantelio.ocrsdk;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerDocFragmentComponent implements DocFragment.DocFragmentComponent {
  private SdkComponent sdkComponent;

  private DaggerDocFragmentComponent(DocFragmentComponentBuilder builder) {
    this.sdkComponent = builder.sdkComponent;
  }

  public static DocFragmentComponentBuilder builder() {
    return new DocFragmentComponentBuilder();
  }

  @Override
  public void inject(BaseFragment docFragment) {
    // The cast throws ClassCastException if any BaseFragment other than a DocFragment is passed.
    injectDocFragment((DocFragment) docFragment);
  }

  private DocFragment injectDocFragment(DocFragment instance) {
    // Both dependencies are null-checked as they are fetched, so a null from the SdkComponent
    // fails here rather than later inside the presenter.
    MvpFragment_MembersInjector.injectPresenter(instance, new DocScanContract.DocScanPresenterImpl(
        Preconditions.checkNotNull(sdkComponent.sdkBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(sdkComponent.dm(),
            "Cannot return null from a non-@Nullable component method")));
    return instance;
  }

  public static class DocFragmentComponentBuilder {
    private SdkComponent sdkComponent;

    private DocFragmentComponentBuilder() {
    }

    public DocFragmentComponentBuilder sdkComponent(SdkComponent sdkComponent) {
      // A null is rejected when it is set, and build() separately rejects a builder whose setter
      // was never called.
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    public DocFragment.DocFragmentComponent build() {
      if (sdkComponent == null) {
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDocFragmentComponent(this);
    }
  }
}
