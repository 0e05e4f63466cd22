/*
 * Shows the result screen. It inflates the layout, keeps the icon and message views, and lets the
 * presenter fill them through the ResultView methods. The presenter comes from ResultComponent,
 * built from the hosting activity's SdkComponent. Back presses are answered with true, and
 * activity results are left unhandled.
 */
package com.lantelio.videoidkyc.screens.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

import javax.inject.Inject;

public final class ResultFragment extends MvpFragment<ResultContract.ResultView, ResultContract
    .ResultPresenterContract> implements ResultContract.ResultView {

    @Inject public ResultFragment() {
    }

    private ImageView iconView;
    private TextView messageView;

    @Override
    protected void injectMvpDependencies(BaseActivity baseActivity) {
        // A fresh component is built for each call; setSdkComponent throws NullPointerException if
        // the activity has no SdkComponent.
        ResultComponent.builder()
            .setSdkComponent(baseActivity.getSdkComponent()).build()
            .inject(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.vikyc_fragment_result, container, false);
        // The view fields are set only here, so the show methods need onCreateView to have run.
        iconView = view.findViewById(R.id.iconIv);
        messageView = view.findViewById(R.id.messageTv);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override public int getBannerView() {
        return R.id.banner;
    }

    @Override
    public void showIcon(int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    public void showMessageResource(int resId) {
        // Resolves the string through the inherited activity field rather than the fragment's own
        // resources.
        messageView.setText(activity.getString(resId));
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public boolean onBackPressed() {
        // Answers every back press with true and takes no other step, so this screen never
        // requests the previous module.
        return true;
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request; this screen starts no activity for a result.
        return false;
    }

    @Module
    public static abstract class ResultFragmentModule {
        @Binds
        public abstract ResultContract.ResultPresenterContract bindPresenter(
            ResultContract.ResultPresenter resultPresenter);
    }

    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = {ResultFragmentModule.class})
    interface ResultFragmentComponent extends FragmentComponent<ResultFragment> {
        // This will be implemented by component
    }
}
