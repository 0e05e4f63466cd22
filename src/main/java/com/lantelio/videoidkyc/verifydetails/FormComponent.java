/*
 * Connects VerifyDetailsFragment to a FormPresenter. A Builder collects the SdkComponent, and
 * build() will not create the component without one. Each call to inject() takes the event bus and
 * data manager from that SdkComponent and builds a new presenter for the fragment, so no two
 * injections share a presenter.
 */
package com.lantelio.videoidkyc.verifydetails;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class FormComponent implements VerifyDetailsFragment.VerifyDetailsComponent {
    private SdkComponent sdkComponent;

    private FormComponent(FormComponent.Builder builder) {
        sdkComponent = builder.sdkComponent;
    }

    public static FormComponent.Builder builder() {
        return new FormComponent.Builder();
    }

    @Override
    public final void inject(BaseFragment fragment) {
        // The cast throws ClassCastException for any BaseFragment that is not a
        // VerifyDetailsFragment. checkNotNull fails at once if the SdkComponent returns a null bus
        // or data manager.
        MvpFragment_MembersInjector.injectPresenter((VerifyDetailsFragment) fragment,
                new FormContract.FormPresenter(
                        Preconditions.checkNotNull(sdkComponent.sdkBus(),
                                "Cannot return null from a non-@Nullable component method"),
                        Preconditions.checkNotNull(sdkComponent.dm(),
                                "Cannot return null from a non-@Nullable component method")));
    }

    public static class Builder {
        private SdkComponent sdkComponent;

        private Builder() {}

        public final VerifyDetailsFragment.VerifyDetailsComponent build() {
            if (sdkComponent == null) {
                throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
            }
            return new FormComponent(this);
        }

        public final FormComponent.Builder setSdkComponent(SdkComponent sdkComponent) {
            // checkNotNull throws on null, so the builder only ever holds a usable SdkComponent.
            // Calling this again replaces the earlier one.
            this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
            return this;
        }
    }
}
