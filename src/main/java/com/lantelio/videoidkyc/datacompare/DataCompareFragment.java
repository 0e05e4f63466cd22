/*
 * Fragment that hosts DataComparePresenter and shows only a loading overlay while the comparison
 * runs. It gets its presenter from DataCompareComponent when MvpFragment asks it to inject. It
 * inflates its layout and caches the overlay views, then shows messages as long Toasts. It does
 * not handle activity results.
 */
package com.lantelio.videoidkyc.datacompare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.R;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

public final class DataCompareFragment extends MvpFragment<DataCompareContract.DataCompareView, DataCompareContract.Presenter> implements DataCompareContract.DataCompareView {
    private final String logTag = Util.getLogTag(this);
    private View loadingContainer;
    private TextView loadingText;

    @Override
    protected final void injectMvpDependencies(BaseActivity baseActivity) {
        // Builds a new component from the activity's SdkComponent on each call; the component
        // injects a fresh presenter.
        DataCompareComponent.builder().setSdkComponent(baseActivity.getSdkComponent()).build().inject(this);
    }

    @Override
    public final int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override
    public final int getBannerView() {
        return R.id.banner;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vikyc_fragment_data_compare, container, false);
        // Overlay views are cached here, so showLoading and hideLoading depend on onCreateView
        // having run first.
        this.loadingContainer = root.findViewById(R.id.loadingParentV);
        this.loadingText = (TextView)root.findViewById(R.id.loadingTv);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void showLoading(String message) {
        this.loadingText.setText(message);
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoading() {
        // GONE removes the overlay from layout as well as hiding it.
        this.loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public final void showError(String message) {
        // Uses the activity field for the Toast context; showToast below behaves identically.
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showToast(String message) {
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final boolean onBackPressed() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public final boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code.
        return false;
    }

    /**
     * Dagger component declaration that DataCompareComponent implements; it depends on
     * SdkComponent for the bus and data manager.
     */
    @FragmentScope
    @Component(dependencies = {SdkComponent.class}, modules = {DataCompareFragment.ComponentModule.class})
    interface DataCompareFragmentComponent extends FragmentComponent<DataCompareFragment> {
    }

    @Module
    public abstract static class ComponentModule {
        @Binds
        public abstract DataCompareContract.Presenter bindPresenter(DataCompareContract.DataComparePresenter presenter);
    }
}
