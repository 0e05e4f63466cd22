/*
 * Supplies a ResultFragment with its presenter. A new ResultPresenter is built from the
 * SdkComponent's bus and data manager on each inject call. The builder must be given a non-null
 * SdkComponent before build().
 */
package com.lantelio.videoidkyc.screens.result;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class ResultComponent implements ResultFragment.ResultFragmentComponent {
    private SdkComponent sdkComponent;

    @Override
    public final void inject(BaseFragment baseFragment) {
        // The cast throws ClassCastException for any other BaseFragment, so only the
        // ResultFragment itself may be passed.
        ResultFragment resultFragment = (ResultFragment) baseFragment;
        // checkNotNull throws NullPointerException with the given message if either SdkComponent
        // getter returns null; no presenter is shared between inject calls.
        ResultContract.ResultPresenter resultPresenter = new ResultContract.ResultPresenter(Preconditions.checkNotNull(this.sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(this.sdkComponent.dm(), "Cannot return null from a non-@Nullable component method"));
        MvpFragment_MembersInjector.injectPresenter(resultFragment, resultPresenter);
    }

    private ResultComponent(ResultComponentBuilder resultComponentBuilder) {
        this.sdkComponent = resultComponentBuilder.sdkComponent;
    }

    public static ResultComponentBuilder builder() {
        return new ResultComponentBuilder();
    }

    public static class ResultComponentBuilder {
        private SdkComponent sdkComponent;

        private ResultComponentBuilder() {
        }

        public final ResultFragment.ResultFragmentComponent build() {
            // Fails fast with IllegalStateException when setSdkComponent was never called.
            if (this.sdkComponent == null) {
                throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
            }
            return new ResultComponent(this);
        }

        public final ResultComponentBuilder setSdkComponent(SdkComponent sdkComponent) {
            // Null is rejected here already, so the check in build only catches a missing call.
            this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
            return this;
        }
    }
}
