/*
 * Shows the OTP and security-code form and passes both trimmed values to the presenter when
 * proceed is tapped. The presenter drives the screen back through the OtpView methods: the loading
 * overlay, the field texts and the per-field errors. The nested Dagger component depends on the
 * shared SdkComponent, and its module binds OtpPresenterImpl as the OtpPresenter.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

/* Takes the UIDAI OTP and the 4-character share code that protects the offline e-KYC file. */
public final class WedoOtpFragment
        extends MvpFragment<UidaiFlowContracts.OtpView, UidaiFlowContracts.OtpPresenter>
        implements UidaiFlowContracts.OtpView {

    private EditText otpInput;
    private EditText securityCodeInput;
    private View loadingParentView;
    private TextView loadingLabel;

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        // Built against the activity's SdkComponent, so this screen's presenter shares the
        // application's bus and data with the other screens.
        WedoOtpFragmentComponentImpl.builder()
                .setSdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.vikyc_fragment_wedo_otp_input, container, false);
        otpInput = rootView.findViewById(R.id.otpEt);
        securityCodeInput = rootView.findViewById(R.id.securityCodeEt);
        loadingParentView = rootView.findViewById(R.id.loadingParentV);
        loadingLabel = rootView.findViewById(R.id.loadingTv);

        // Both inputs are trimmed before they are handed over, so surrounding spaces never reach
        // the presenter.
        rootView.findViewById(R.id.proceedBtn).setOnClickListener(view -> presenter.verifyOtp(
                otpInput.getText().toString().trim(), securityCodeInput.getText().toString().trim()));

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar arrow goes through the activity's back handling rather than straight to the
        // presenter.
        toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
        toolbar.setTitle(presenter.getScreenTitle());
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the activity the press is handled; the presenter decides what going
        // back means.
        presenter.onBackClicked();
        return true;
    }

    @Override
    public void showLoading(String labelTxt) {
        loadingLabel.setText(labelTxt);
        loadingParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingParentView.setVisibility(View.GONE);
    }

    @Override
    public void setHintText(String hint) {
        // Sets the OTP field's text itself, not its hint.
        otpInput.setText(hint);
    }

    @Override
    public void showOtpError(String otpError) {
        otpInput.setError(otpError);
        // A null error clears the field's error without taking focus; a message also moves focus
        // to the field.
        if (otpError != null) {
            otpInput.requestFocus();
        }
    }

    @Override
    public void setFieldText(String text) {
        securityCodeInput.setText(text);
    }

    @Override
    public void showInputError(String securityCodeError) {
        securityCodeInput.setError(securityCodeError);
        // Same rule as the OTP field: only a real message pulls focus.
        if (securityCodeError != null) {
            securityCodeInput.requestFocus();
        }
    }

    @Override
    public int getClientLogoIvResId() {
        // Returns a view id within this fragment's layout rather than the view itself.
        return R.id.clientLogoIv;
    }

    @Override
    public int getBannerView() {
        return R.id.banner;
    }

    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = WedoOtpFragmentModule.class)
    interface WedoOtpFragmentComponent extends FragmentComponent<WedoOtpFragment> {}

    @Module
    public abstract static class WedoOtpFragmentModule {

        /**
         * Any request for an OtpPresenter in this component is served by OtpPresenterImpl.
         */
        @Binds
        public abstract UidaiFlowContracts.OtpPresenter bindPresenter(UidaiFlowContracts.OtpPresenterImpl presenter);
    }
}
