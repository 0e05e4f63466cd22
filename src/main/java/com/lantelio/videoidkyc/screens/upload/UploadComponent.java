/*
 * Supplies an UploadDocFragment with its presenter. A new UploadPresenter is built from the
 * SdkComponent's bus and data manager on each inject call. The builder must be given a non-null
 * SdkComponent before build().
 */
package com.lantelio.videoidkyc.screens.upload;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class UploadComponent implements UploadDocFragment.UploadDocComponent {
    private SdkComponent sdkComponent;

    @Override
    public final void inject(BaseFragment baseFragment) {
        // The cast throws ClassCastException for any other BaseFragment, so only the
        // UploadDocFragment itself may be passed.
        UploadDocFragment uploadDocFragment = (UploadDocFragment) baseFragment;
        // checkNotNull throws NullPointerException with the given message if either SdkComponent
        // getter returns null; each call builds a separate presenter.
        UploadContract.UploadPresenter uploadPresenter = new UploadContract.UploadPresenter(Preconditions.checkNotNull(this
            .sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(this.sdkComponent.dm(), "Cannot return null from a non-@Nullable "
                + "component method"));
        MvpFragment_MembersInjector.injectPresenter(uploadDocFragment, uploadPresenter);
    }

    private UploadComponent(UploadComponentBuilder uploadComponentBuilder) {
        this.sdkComponent = uploadComponentBuilder.sdkComponent;
    }

    public static UploadComponentBuilder builder() {
        return new UploadComponentBuilder();
    }

    public static class UploadComponentBuilder {
        private SdkComponent sdkComponent;

        private UploadComponentBuilder() {
        }

        public final UploadDocFragment.UploadDocComponent build() {
            // Fails fast with IllegalStateException when setSdkComponent was never called.
            if (this.sdkComponent == null) {
                throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
            }
            return new UploadComponent(this);
        }

        public final UploadComponentBuilder setSdkComponent(SdkComponent sdkComponent) {
            // Null is rejected here already, so the check in build only catches a missing call.
            this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
            return this;
        }
    }
}
