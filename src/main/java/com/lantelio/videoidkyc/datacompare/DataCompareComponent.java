/*
 * Dagger-style component that supplies DataCompareFragment with its presenter. A Builder must
 * receive an SdkComponent before build. Each inject call then constructs a new
 * DataComparePresenter from that component's bus and data manager and sets it on the fragment.
 */
package com.lantelio.videoidkyc.datacompare;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DataCompareComponent implements DataCompareFragment.DataCompareFragmentComponent {
    private SdkComponent sdkComponent;

    private DataCompareComponent(Builder builder) {
        this.sdkComponent = builder.sdkComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public final void inject(BaseFragment instance) {
        // The instance is cast to DataCompareFragment, so any other BaseFragment throws
        // ClassCastException. A null bus or data manager fails checkNotNull with the given
        // message.
        MvpFragment_MembersInjector.injectPresenter((DataCompareFragment) instance, new DataCompareContract.DataComparePresenter(Preconditions.checkNotNull(this.sdkComponent.sdkBus(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(this.sdkComponent.dm(), "Cannot return null from a non-@Nullable component method")));
    }

    DataCompareComponent(Builder builder, byte ignored) {
        this(builder);
    }

    public static class Builder {
        private SdkComponent sdkComponent;

        private Builder() {}

        public final DataCompareFragment.DataCompareFragmentComponent build() {
            // Fails fast when setSdkComponent was never called, naming the missing type in the
            // exception.
            if (this.sdkComponent == null) {
                throw new IllegalStateException("" + SdkComponent.class.getCanonicalName() + " must be set");
            } else {
                return new DataCompareComponent(this);
            }
        }

        public final Builder setSdkComponent(SdkComponent component) {
            // Rejects null at set time rather than deferring the failure to build.
            this.sdkComponent = Preconditions.checkNotNull(component);
            return this;
        }

        Builder(byte ignored) {
            this();
        }
    }
}
