/*
 * Hand-built component that injects a FaceCaptureFragment: the Builder takes the SdkComponent, and
 * each inject call builds a new FaceCapturePresenterImpl from its sdkBus() and dm() and hands it
 * to the fragment's presenter injector.
 */
package com.lantelio.facesdk;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class FaceCaptureInjectorImpl implements FaceCaptureFragment.FaceCaptureComponent {
    private SdkComponent sdkComponent;

    private FaceCaptureInjectorImpl(Builder builder) {
        this.sdkComponent = builder.sdkComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(BaseFragment injectable) {
        // The cast throws ClassCastException for any BaseFragment that is not a
        // FaceCaptureFragment, and a null sdkBus() or dm() throws through checkNotNull.
        MvpFragment_MembersInjector.injectPresenter((FaceCaptureFragment) injectable, new FaceCaptureContract.FaceCapturePresenterImpl(
                Preconditions.checkNotNull(this.sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"),
                Preconditions.checkNotNull(this.sdkComponent.dm(), "Cannot return null from a non-@Nullable component method")
        ));
    }

    public static class Builder {
        private SdkComponent sdkComponent;

        private Builder() {
        }

        public final Builder setSdkComponent(SdkComponent sdkComponent) {
            // Null is rejected here, and build throws IllegalStateException if this was never
            // called.
            this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
            return this;
        }

        public final FaceCaptureFragment.FaceCaptureComponent build() {
            if (this.sdkComponent == null) {
                throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
            }
            return new FaceCaptureInjectorImpl(this);
        }
    }

}
