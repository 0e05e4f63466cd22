/*
 * Injects a freshly built ProductListPresenter into a ProductSelectFragment, using the SdkBus and
 * DataManager taken from an SdkComponent. Callers get a Builder, set the SdkComponent, build, and
 * then call inject; build fails if the SdkComponent was never set.
 */
package com.lantelio.videoidkyc.productlist;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.base.BaseFragment;
import com.lantelio.base.ui.mvp.MvpFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class ProductListComponentImpl implements ProductSelectFragment.ProductSelectComponent {
    private SdkComponent sdkComponent;

    private ProductListComponentImpl(Builder builder) {
        this.sdkComponent = builder.sdkComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The cast means that passing any BaseFragment that is not a ProductSelectFragment throws
     * ClassCastException.
     */
    @Override
    public void inject(BaseFragment viewPort) {
        injectProductSelectFragment((ProductSelectFragment) viewPort);
    }

    // private methods

    private ProductSelectFragment injectProductSelectFragment(ProductSelectFragment object) {
        // Each call builds a new presenter from the component's bus and data manager; checkNotNull
        // throws with the given message if either provider returns null.
        MvpFragment_MembersInjector.injectPresenter(object, new ProductListMvp.ProductListPresenter(Preconditions.checkNotNull(sdkComponent.sdkBus(),
                "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(sdkComponent.dm(),
                "Cannot return null from a non-@Nullable component method")));

        return object;
    }

    public static class Builder {
        private SdkComponent sdkComponent;

        private Builder() {
        }

        public ProductSelectFragment.ProductSelectComponent build() {
            // Fails fast when setSdkComponent was never called, and setSdkComponent itself rejects
            // null.
            if (sdkComponent == null) {
                throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
            }
            return new ProductListComponentImpl(this);
        }

        public Builder setSdkComponent(SdkComponent sdkComponent) {
            this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
            return this;
        }
    }
}
