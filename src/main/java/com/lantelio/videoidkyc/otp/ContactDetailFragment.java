/*
 * Collects a mobile number or an email address for OTP verification on one screen. Focusing or
 * tapping a field tells the presenter which mode is chosen. The presenter then drives the layout
 * through the view methods here: hiding the other field, locking a validated field, and showing
 * errors, loading and the continue button. Every submit path (the proceed button, Enter or IME
 * Done on either field) hands both raw strings to onContinueClicked, so the presenter decides
 * which one matters. The view keeps no mode flag; isModeSelected and the visibility queries read
 * the mode back from which widgets are GONE.
 */
package com.lantelio.videoidkyc.otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;

import dagger.Binds;
import dagger.Component;

public final class ContactDetailFragment extends MvpFragment<OtpVerification.ContactDetailView, OtpVerification.ContactDetailPresenter> implements OtpVerification.ContactDetailView {
    private ConstraintLayout parentLayout;

    private TextView mobileNoLabel;
    /**
     * Package-private, unlike the other widgets, so code in this package can reach these fields
     * directly.
     */
    EditText mobileNoEditText;
    ImageButton clearMobileNoButton;

    private TextView orLabel;

    private TextView emailLabel;
    EditText emailEditText;
    ImageButton clearEmailButton;

    private Button proceedButton;

    /**
     * Fetched in onCreateView and used only to dismiss the keyboard in showSendingOtp.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Overlay toggled by showLoading and hideLoading; loadingText carries its caption.
     */
    private View loadingParent;
    private TextView loadingText;

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        DaggerContactDetailFragmentComponent.builder()
                .sdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vikyc_fragment_contact_detail_input, container, false);

        mobileNoLabel = view.findViewById(R.id.mobileNoLabelTv);
        mobileNoEditText = view.findViewById(R.id.mobileNoEt);
        clearMobileNoButton = view.findViewById(R.id.clearMobileNoIb);
        orLabel = view.findViewById(R.id.orTv);
        emailLabel = view.findViewById(R.id.emailLabelTv);
        emailEditText = view.findViewById(R.id.emailEt);
        clearEmailButton = view.findViewById(R.id.clearEmailIb);

        parentLayout = view.findViewById(R.id.parentRl);

        loadingParent = view.findViewById(R.id.loadingParentV);
        loadingText = view.findViewById(R.id.loadingTv);

        proceedButton = view.findViewById(R.id.proceedBtn);

        // A focus listener only fires when focus changes, so the click listener below covers taps
        // on a field that already has focus.
        mobileNoEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                presenter.selectMobileMode();
            }
        });

        mobileNoEditText.setOnClickListener((v) -> {
            presenter.selectMobileMode();
        });

        emailEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                presenter.selectEmailMode();
            }
        });

        emailEditText.setOnClickListener((v) -> {
            emailEditText.setFocusable(true);
            presenter.selectEmailMode();
        });

        // getSystemService may return null, which is why showSendingOtp checks before use.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        mobileNoEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The check covers both a hardware Enter key and the IME Done action. Either one
            // submits both fields, just like the proceed button; Enter comes here on key down and
            // again on key up, and only key down submits.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    presenter.onContinueClicked(mobileNoEditText.getText().toString(),
                            emailEditText.getText().toString());
                }
                return true;
            }
            return false;
        });

        // Same rule as the mobile field's listener: either field submits both strings, and key up
        // is consumed without a second submit.
        emailEditText.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    presenter.onContinueClicked(mobileNoEditText.getText().toString(),
                            emailEditText.getText().toString());
                }
                return true;
            }
            return false;
        });

        proceedButton.setOnClickListener(v -> {
            // Both texts go in unchecked and may be empty; validation and which one to use are
            // left to the presenter.
            presenter.onContinueClicked(mobileNoEditText.getText().toString(),
                    emailEditText.getText().toString());
        });

        mobileNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while there is text. Typing "5" into an empty field
                // makes it VISIBLE, and deleting that character hides it again. This also runs for
                // setText calls, including those from setMobileText and the clear button.
                clearMobileNoButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearEmailButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing goes through the text watcher, which then hides this button because the length
        // is 0.
        clearMobileNoButton.setOnClickListener(v -> mobileNoEditText.setText(""));

        clearEmailButton.setOnClickListener(v -> emailEditText.setText(""));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        // The title comes from the presenter, so the presenter must already be injected when the
        // view is built.
        toolbar.setTitle(presenter.getScreenTitle());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override
    public int getBannerView() {
        return R.id.banner;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press and leaves the response to the presenter.
        presenter.onBackClicked();
        return true;
    }

    @Override
    public void showLoading(String message) {
        // Repeated calls while loading just replace the caption.
        loadingText.setText(message);
        loadingParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingParent.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        // A short Snackbar anchored to the root layout.
        Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String toaster) {
        Toast.makeText(activity, toaster, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMobileError(String message) {
        // Sets only the field's inline error; its enabled state is left to markMobileValid and
        // markMobileInvalid.
        mobileNoEditText.setError(message);
    }

    @Override
    public void markMobileInvalid() {
        // An invalid (or empty) number stays open for edits, with its clear button;
        // markMobileValid locks both.
        mobileNoEditText.setEnabled(true);
        clearMobileNoButton.setEnabled(true);
    }

    @Override
    public void showMobileEntry() {
        // Hides only the email controls. The mobile field is shown by showMobileHint, and the or
        // label stays until hideModeSelectors hides it.
        emailLabel.setVisibility(View.GONE);
        emailEditText.setVisibility(View.GONE);
        clearEmailButton.setVisibility(View.GONE);
    }

    @Override
    public void showMobileHint() {
        mobileNoLabel.setVisibility(View.VISIBLE);
        mobileNoEditText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMobileText(String validMobile) {
        // Triggers the text watcher, so a non-empty value also brings up the clear button.
        mobileNoEditText.setText(validMobile);
    }

    @Override
    public void hideOtpTypeChoices() {
        // Hides only the proceed button; showContinueButton brings it back.
        proceedButton.setVisibility(View.GONE);
    }

    @Override
    public void markMobileValid() {
        // Locks the number and its clear button; markMobileInvalid unlocks both.
        mobileNoEditText.setEnabled(false);
        clearMobileNoButton.setEnabled(false);
    }

    @Override
    public boolean isMobileEntryVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return mobileNoEditText.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showEmailError(String emailError) {
        emailEditText.setError(emailError);
    }

    @Override
    public void showEmailEntry() {
        // Mirror of showMobileEntry: hides the mobile controls and leaves the email ones to
        // showEmailHint.
        mobileNoLabel.setVisibility(View.GONE);
        mobileNoEditText.setVisibility(View.GONE);
        clearMobileNoButton.setVisibility(View.GONE);
    }

    @Override
    public void showEmailHint() {
        emailLabel.setVisibility(View.VISIBLE);
        emailEditText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContinueButton() {
        proceedButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetEntryState() {
        // Restores both fields and the or label. Clear buttons are shown only for non-empty text
        // and never hidden here. If showEmailEntry hid the mobile controls while the field held
        // "0123", this shows the field and its clear button again. An empty field keeps its button
        // GONE, as the watcher left it.
        mobileNoLabel.setVisibility(View.VISIBLE);
        mobileNoEditText.setVisibility(View.VISIBLE);
        if (!mobileNoEditText.getText().toString().isEmpty()) {
            clearMobileNoButton.setVisibility(View.VISIBLE);
        }
        orLabel.setVisibility(View.VISIBLE);
        emailLabel.setVisibility(View.VISIBLE);
        emailEditText.setVisibility(View.VISIBLE);
        if (!emailEditText.getText().toString().isEmpty()) {
            clearEmailButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEmailEntryVisible() {
        return emailEditText.getVisibility() == View.VISIBLE;
    }

    @Override
    public void markEmailInvalid() {
        // Reverses markEmailValid so the address can be edited again.
        emailEditText.setEnabled(true);
        clearEmailButton.setEnabled(true);
    }

    @Override
    public void showSendingOtp() {
        // The mobile field's token is used even in email mode; the call takes the window's token,
        // which any attached view in that window returns.
        if (inputMethodManager != null) {
            // Hide the soft keyboard.
            inputMethodManager.hideSoftInputFromWindow(mobileNoEditText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isModeSelected() {
        // A mode counts as chosen once either field has been hidden, for example by
        // showMobileEntry or showEmailEntry. resetEntryState makes both visible, so this turns
        // false again. INVISIBLE does not count as hidden.
        return emailEditText.getVisibility() == View.GONE || mobileNoEditText.getVisibility() == View.GONE;
    }

    @Override
    public void hideModeSelectors() {
        // Hides only the or label; of the methods here, only resetEntryState shows it again.
        orLabel.setVisibility(View.GONE);
    }

    @Override
    public void setEmailText(String validEmail) {
        // Like setMobileText, this goes through the text watcher and updates the clear button.
        emailEditText.setText(validEmail);
    }

    @Override
    public void markEmailValid() {
        // Locks the address and its clear button, as markMobileValid does for the number.
        emailEditText.setEnabled(false);
        clearEmailButton.setEnabled(false);
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request; this screen takes no activity results.
        return false;
    }

    /**
     * Depends on SdkComponent for the bus and data manager that the presenter is built from.
     */
    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = ContactDetailFragmentModule.class)
    interface ContactDetailFragmentComponent extends FragmentComponent<ContactDetailFragment> {
    }

    @dagger.Module
    public static abstract class ContactDetailFragmentModule {

        /**
         * Lets requests for the ContactDetailPresenter interface be met with
         * ContactDetailPresenterImpl.
         */
        @Binds
        public abstract OtpVerification.ContactDetailPresenter bindPresenter(OtpVerification.ContactDetailPresenterImpl presenter);
    }
}
