/*
 * Shows the OTP entry screen and forwards the user's actions to an injected OtpVerifyPresenter,
 * which drives the screen back through the OtpVerifyView methods implemented here. onCreateView
 * binds the views, focuses the OTP field, forces the soft keyboard up, and wires submit, resend
 * and toolbar navigation to the presenter. Submit can come from the proceed button, the hardware
 * Enter key or the IME Done action, and each passes the field's current text to onVerifyClicked.
 * startTimer runs a one-second countdown into the timer label and calls the presenter's
 * onEditClicked when it ends. The presenter is read during onCreateView, so injection must already
 * have set it by then.
 */
package com.lantelio.videoidkyc.otp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.otp.OtpVerification.OtpVerifyPresenter;
import com.lantelio.videoidkyc.otp.OtpVerification.OtpVerifyPresenterImpl;
import com.lantelio.videoidkyc.otp.OtpVerification.OtpVerifyView;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

import javax.inject.Inject;

public final class OtpInputFragment extends MvpFragment<OtpVerifyView, OtpVerifyPresenter>
        implements OtpVerifyView {

    @Inject
    public OtpInputFragment() {
    }

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        // Builds a per-fragment component from the hosting activity's SdkComponent and injects
        // this fragment with it, which is how the presenter used in onCreateView gets set.
        OtpInputComponentImpl.builder()
                .setSdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    private TextView loadingText;
    private TextView enteredLabel;
    private TextView otpLabel;
    private View loadingParent;
    TextView otpTimer;
    /**
     * Holds the current countdown, or null before the first startTimer call; it is kept so that a
     * new countdown or clearOtpInput can cancel the running one.
     */
    private CountDownTimer resendTimer;
    EditText otpField;
    private ConstraintLayout rootLayout;
    private Button resendButton;
    /**
     * Null when getSystemService gives no input method service, which is why every use is
     * null-checked.
     */
    private InputMethodManager inputMethodManager;
    private TextView enteredValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vikyc_fragment_otp_input, container, false);
        otpField = view.findViewById(R.id.otpEt);
        final Button proceedBtn = view.findViewById(R.id.proceedBtn);
        rootLayout = view.findViewById(R.id.parentRl);
        loadingParent = view.findViewById(R.id.loadingParentV);
        loadingText = view.findViewById(R.id.loadingTv);
        enteredLabel = view.findViewById(R.id.enteredLabelTv);
        enteredValue = view.findViewById(R.id.enteredTv);
        otpLabel = view.findViewById(R.id.otpLabelTv);
        otpTimer = view.findViewById(R.id.otpTimerTv);
        resendButton = view.findViewById(R.id.resendOtpBtn);

        // Focusing the field first gives the forced keyboard a target; SHOW_FORCED keeps the
        // keyboard up until it is hidden explicitly, as clearError does.
        otpField.requestFocus();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        otpField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter and the IME Done action both submit, same as the proceed button;
                // event is null for pure IME actions, hence the check. Enter comes here on key down
                // and again on key up, and only key down submits.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        presenter.onVerifyClicked(otpField.getText().toString());
                    }
                    // Enter and Done are consumed on both key down and key up, so key up never
                    // falls through to default handling; any other action returns false.
                    return true;
                }
                return false;
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onVerifyClicked(otpField.getText().toString());
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onResendClicked();
            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        String title = presenter.getScreenTitle();
        toolbar.setTitle(title);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Every back press goes to the presenter's onEditContactDetail, and the method returns
        // true each time.
        presenter.onEditContactDetail();
        return true;
    }

    @Override
    public void showLoading(String message) {
        loadingText.setText(message);
        loadingParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingParent.setVisibility(View.GONE);
    }

    @Override
    public void showError(String error) {
        Snackbar.make(rootLayout, error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showOtpError(String error) {
        // Uses the EditText's inline error; showOtpPrompt clears it by passing null.
        otpField.setError(error);
    }

    @Override
    public void clearOtpInput() {
        // Stops the running countdown, if there is one; the text in the OTP field is left
        // unchanged.
        if(resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void startTimer(int requiredSec) {
        // Cancelling first means only one countdown writes to the timer label at a time.
        if(resendTimer != null) {
            resendTimer.cancel();
        }
        // Total duration is in milliseconds with one tick per second, so requiredSec 30 gives a
        // 30000 ms countdown.
        resendTimer = new CountDownTimer(requiredSec*1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are truncated to whole seconds, so 12400 ms shows as
                // 00:12; the minutes part is fixed text and all remaining time is printed as
                // seconds.
                long counter = millisUntilFinished / 1000;
                otpTimer.setText(String.format("00:%02d", counter));
            }

            public void onFinish() {
                otpTimer.setText("00:00");
                // On expiry the label is set to zero first, then the presenter's onEditClicked is
                // called.
                presenter.onEditClicked();
            }
        }.start();
    }

    @Override
    public void resetOtpField() {
        // Only makes the resend button visible; disableResend hides it again.
        resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableResend() {
        resendButton.setVisibility(View.GONE);
    }

    @Override
    public void clearError() {
        // Hides the soft keyboard that onCreateView forced up; the field's error is not touched.
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(otpField.getWindowToken(), 0);
        }
    }

    @Override
    public void showOtpPrompt(@StringRes int labelResId, String labelValue, @StringRes int otpLabelResId) {
        enteredLabel.setText(labelResId);
        enteredValue.setText(labelValue);
        otpLabel.setText(otpLabelResId);
        // Clearing the error means a new prompt starts without the previous OTP's error message.
        otpField.setError(null);
    }

    @Override
    public void setOtpText(String otpText) {
        otpField.setText(otpText);
    }

    /**
     * Dagger component for this fragment, which takes shared objects from SdkComponent and the
     * presenter binding from OtpInputModule.
     */
    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = OtpInputModule.class)
    interface OtpInputComponent extends FragmentComponent<OtpInputFragment> {
    }

    @Module
    public static abstract class OtpInputModule {
        /**
         * Whenever OtpVerifyPresenter is requested, Dagger supplies OtpVerifyPresenterImpl.
         */
        @Binds
        public abstract OtpVerifyPresenter bindPresenter(OtpVerifyPresenterImpl presenter);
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
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Never handles an activity result and always returns false.
        return false;
    }
}
