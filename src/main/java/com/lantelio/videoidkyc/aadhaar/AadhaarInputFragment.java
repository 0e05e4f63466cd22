/*
 * Shows the Aadhaar entry screen, forwards each user action to an AadhaarPresenter, and lets the
 * presenter answer through the AadhaarView callbacks implemented here. Each edit of the number
 * field asks the presenter to validate it and refreshes the last known device location. The
 * confirmation field stays disabled until the presenter calls markValid, and each edit there sends
 * both trimmed numbers for comparison. The proceed button submits the number, its confirmation,
 * the captcha text and the chosen OTP method. A separate consent panel has its own accept button,
 * and its visibility doubles as the final-attempt flag.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.masking.PasswordMaskTransformation;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

import javax.inject.Inject;

/* Builds and inflates the UI which collects the aadhaar details consent from the user. */
public final class AadhaarInputFragment
        extends MvpFragment<UidaiFlowContracts.AadhaarView, UidaiFlowContracts.AadhaarPresenter>
        implements UidaiFlowContracts.AadhaarView {

    EditText aadhaarInput;
    EditText confirmAadhaarInput;
    private ImageView securityCodeImage;
    EditText securityCodeInput;
    RadioGroup otpMethodGroup;
    private View loadingParentView;
    private TextView loadingLabel;
    private View tncParentView;
    private TextView tncContentLabel;
    private FrameLayout tncBannerLayout;
    private ImageView clientLogoImage;

    /**
     * Masks both number fields. It is set during injection and read in onCreateView, so injection
     * has to happen before the view is created.
     */
    @Inject
    public PasswordMaskTransformation transformationMethod;

    /**
     * Attached to aadhaarInput in onCreateView and detached in onDestroyView.
     */
    private TextWatcher aadhaarWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Refresh the last known location whenever the number is edited.
            locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            // The lookup is asynchronous, so a result that arrives after getLocation was read only
            // affects later reads.
            locationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            new StringBuilder("onSuccess: latitude is ").append(location.getLatitude())
                                    .append(" and longitude is ").append(location.getLongitude());
                        }
                        // Stores even a null result, so a lookup without a fix clears an earlier
                        // location and getLocation then returns an empty string.
                        AadhaarInputFragment.this.location = location;
                    }
                });

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validates on every change with surrounding spaces removed, so " 1234 " is checked as
            // "1234".
            presenter.validateAadhaarOrVid(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Last location from the fused client; null until a lookup returns a fix.
     */
    Location location;
    FusedLocationProviderClient locationClient;

    private TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit of the confirmation field and compares it with the main field,
            // both trimmed.
            presenter.checkRetypedNumber(aadhaarInput.getText().toString().trim(),
                    confirmAadhaarInput.getText().toString().trim());
        }
    };

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        // A new component is built on each call, so each injection gets a new presenter and a new
        // mask.
        AadhaarInputComponentImpl.builder()
                .setSdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.vikyc_fragment_wedo_aadhaar_input, container, false);
        tncContentLabel = rootView.findViewById(R.id.tncContentTv);

        aadhaarInput = rootView.findViewById(R.id.aadhaarEt);
        // Both number fields share this one injected transformation instance.
        aadhaarInput.setTransformationMethod(transformationMethod);
        aadhaarInput.addTextChangedListener(aadhaarWatcher);
        confirmAadhaarInput = rootView.findViewById(R.id.confirmAadhaarEt);
        confirmAadhaarInput.setTransformationMethod(transformationMethod);
        // Starts disabled; markValid enables it and clearInput disables it again.
        confirmAadhaarInput.setEnabled(false);
        confirmAadhaarInput.addTextChangedListener(confirmWatcher);
        securityCodeImage = rootView.findViewById(R.id.securityCodeIv);
        AppCompatButton refreshBtn = rootView.findViewById(R.id.refreshSecurityCodeBtn);
        securityCodeInput = rootView.findViewById(R.id.securityCodeEt);
        otpMethodGroup = rootView.findViewById(R.id.otpMethodRg);
        Button proceedBtn = rootView.findViewById(R.id.proceedBtn);
        loadingParentView = rootView.findViewById(R.id.loadingParentV);
        loadingLabel = rootView.findViewById(R.id.loadingTv);
        tncParentView = rootView.findViewById(R.id.wedoXmlTncParentV);
        tncBannerLayout = tncParentView.findViewById(R.id.tncBannerFl);
        clientLogoImage = rootView.findViewById(R.id.customClientLogoIv);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.refreshCaptcha();
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sends the raw text without trimming, unlike the watchers. Any checked id other
                // than mobileRb selects "TOTP", including -1 when nothing is checked.
                presenter.submitAadhaarInfo(aadhaarInput.getText().toString(),
                        confirmAadhaarInput.getText().toString(),
                        securityCodeInput.getText().toString(),
                        otpMethodGroup.getCheckedRadioButtonId() == R.id.mobileRb ? "OTP" : "TOTP");
            }
        });

        final View acceptBtn = rootView.findViewById(R.id.wedoXmlTncProceedBtn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.acceptConsent();
            }
        });

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the activity's back handling rather than calling the presenter
                // directly.
                activity.onBackPressed();
            }
        });

        final Toolbar insToolbar = rootView.findViewById(R.id.insToolbar);
        insToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second toolbar cancels through the presenter instead of going back.
                presenter.onCancelClicked();
            }
        });

        toolbar.setTitle(presenter.getScreenTitle());
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Clears through the presenter and returns true, reporting the back press as handled here.
        presenter.onClearClicked();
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
    public void showError(String errorMsg) {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public float getScaleFactor() {
        // density is the screen's dots per inch divided by 160, so a 480 dpi screen gives 3.0.
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.density;
    }

    @Override
    public void showCaptcha(final Bitmap bitmap) {
        securityCodeImage.setImageBitmap(bitmap);
    }

    @Override
    public void showAadhaarError(final String errorMsg) {
        // A null message clears the field's error and leaves focus where it is.
        aadhaarInput.setError(errorMsg);
        if(errorMsg != null) {
            aadhaarInput.requestFocus();
        }
    }

    @Override
    public void showCaptchaError(final String errorMsg) {
        // Same rule as showAadhaarError: null clears the error without moving focus.
        securityCodeInput.setError(errorMsg);
        if(errorMsg != null) {
            securityCodeInput.requestFocus();
        }
    }

    @Override
    public void clearCaptcha() {
        // Hides the consent panel, which also makes isFinalAttempt return false.
        tncParentView.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        // Shows the consent panel; from then on isFinalAttempt returns true.
        tncParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setConsentText(final String body) {
        // API 24 and later use the overload that takes a mode flag; older releases fall back to
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tncContentLabel.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
        else
            tncContentLabel.setText(Html.fromHtml(body));
    }

    @Override
    public boolean isFinalAttempt() {
        // The flag is derived from the consent panel's visibility; no counter is kept.
        return tncParentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setCaptchaText(String captchaText) {
        securityCodeInput.setText(captchaText);
    }

    @Override
    public void showMismatchError(final String errorMsg) {
        confirmAadhaarInput.setError(errorMsg);
        // Unlike the other error setters, this always requests focus, even for a null message.
        confirmAadhaarInput.requestFocus();
    }

    @Override
    public void markValid() {
        confirmAadhaarInput.setEnabled(true);
    }

    @Override
    public void clearInput() {
        confirmAadhaarInput.setEnabled(false);
    }

    @Override
    public String getLocation() {
        // Formats as "latitude, longitude", so 1.5 and 2.25 give "1.5, 2.25"; returns an empty
        // string when no fix is stored.
        return location != null ? location.getLatitude() + ", " + location.getLongitude() : "";
    }

    @Override
    public int getClientLogoIvResId() {
        // Returns an id, not a view; it is a different id from customClientLogoIv, which
        // clientLogoImage uses.
        return R.id.clientLogoIv;
    }

    @Override
    public int getBannerView() {
        return R.id.banner;
    }

    @Override
    public void showClientLogo(final Bitmap logo) {
        // Keeps the base class's logo handling and also fills this layout's own logo view.
        super.showClientLogo(logo);
        clientLogoImage.setImageBitmap(logo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches both watchers from the destroyed views so their edits no longer reach the
        // presenter; onCreateView attaches them again to the next views.
        aadhaarInput.removeTextChangedListener(aadhaarWatcher);
        confirmAadhaarInput.removeTextChangedListener(confirmWatcher);
    }

    @Override
    public void hideLogoBanner() {
        super.hideLogoBanner();
        // Also hides the banner inside the consent panel.
        tncBannerLayout.setVisibility(View.GONE);
    }

    /**
     * Fragment-scoped Dagger component that takes SdkComponent as a dependency;
     * AadhaarInputComponentImpl implements it.
     */
    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = AadhaarInputModule.class)
    interface AadhaarInputComponent extends FragmentComponent<AadhaarInputFragment> {}

    @Module
    public abstract static class AadhaarInputModule {

        /**
         * Binds the presenter interface to AadhaarPresenterImpl for Dagger injection.
         */
        @Binds
        public abstract UidaiFlowContracts.AadhaarPresenter bindPresenter(
                UidaiFlowContracts.AadhaarPresenterImpl presenter);
    }

}
