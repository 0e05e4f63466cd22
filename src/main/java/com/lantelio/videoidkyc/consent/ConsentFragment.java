/*
 * Renders the consent screen: a title, up to three step rows, and a checkbox whose label links to
 * a terms dialog. Dagger injection from the activity's SdkComponent supplies the presenter, which
 * on fresh attach calls showConsentDetails. That method fills in placeholders, parses the terms
 * HTML into termsText and styles the checkbox label. termsText is then shared by the terms dialog
 * and by getTermsText, which the presenter reads when saving consent. The proceed button and the
 * back press both hand control to the presenter.
 */
package com.lantelio.videoidkyc.consent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.base.util.CustomTypefaceSpan;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.ui.init.VideoIdKycInitRequest;

import dagger.Binds;
import dagger.Component;

import java.util.HashSet;

public final class ConsentFragment extends MvpFragment<ConsentContract.ConsentView, ConsentContract.ConsentPresenter> implements ConsentContract.ConsentView {

    /**
     * Package-private so ProceedClickListener can read its checked state.
     */
    AppCompatCheckBox tncCheckBox;
    private TextView titleTextView;
    private ImageView step1Icon, step2Icon, step3Icon;
    private TextView step1Text, step2Text, step3Text;
    private View loadingParent;
    private TextView loadingText;
    /**
     * Set by showConsentDetails and null before that; read by showTermsDialog and getTermsText.
     */
    private Spanned termsText;

    private final String logTag = Util.getLogTag(this);

    @Override
    protected void injectMvpDependencies(BaseActivity baseActivity) {

        // Builds the component from the activity's SdkComponent; inject then stores a new
        // presenter in this fragment.
        ConsentFragmentComponentImpl
                .builder()
                .sdkComponent(baseActivity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.vikyc_fragment_kyc_start_steps, container, false);
        // The listener reads tncCheckBox only at tap time, so the checkbox lookup below is in
        // place before any click.
        v.findViewById(R.id.proceedBtn).setOnClickListener(new ProceedClickListener(this));
        tncCheckBox = v.findViewById(R.id.tncCb);
        titleTextView = v.findViewById(R.id.titleTv);
        step1Icon = v.findViewById(R.id.step1Iv);
        step2Icon = v.findViewById(R.id.step2Iv);
        step3Icon = v.findViewById(R.id.step3Iv);
        step1Text = v.findViewById(R.id.step1Tv);
        step2Text = v.findViewById(R.id.step2Tv);
        step3Text = v.findViewById(R.id.step3Tv);

        loadingParent = v.findViewById(R.id.loadingParentV);
        loadingText = v.findViewById(R.id.loadingTv);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getBannerView() {
        return R.id.banner;
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back always goes to the presenter, which moves to the previous module, and true is
        // returned in every case.
        presenter.onModuleBack();
        return true;
    }

    @Override
    public void showTermsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setTitle("Terms & Conditions");

        // The text comes from showConsentDetails, and the movement method set below makes links in
        // the parsed HTML tappable.
        Spanned finalTermsText = termsText;

        ScrollView alertDialogViewHolder = (ScrollView) LayoutInflater.from(activity).inflate(R.layout.vikyc_dialog_alert, null, false);

        TextView tv = alertDialogViewHolder.findViewById(R.id.tv);

        tv.setText(finalTermsText);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        alertDialogBuilder.setView(alertDialogViewHolder)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Done only closes the dialog; it doesn't tick the consent checkbox.
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    @Override
    public void showLoading(String message) {
        loadingParent.setVisibility(View.VISIBLE);
        loadingText.setText(message);
    }

    @Override
    public void hideLoading() {
        // The message is cleared too, so the next showLoading starts from empty text.
        loadingText.setText("");
        loadingParent.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showConsentDetails(String consentMessage, String tnc, String clientName, String purpose, String title, HashSet<String> requiredPoints) {
        // String.replace swaps every occurrence of each placeholder; for example, with purpose
        // "loan" the text "for {purpose}" becomes "for loan".
        String termsTextString = tnc.replace("{client_name}", clientName).replace("{purpose}", purpose);

        // The one-argument fromHtml used below API 24 behaves like FROM_HTML_MODE_LEGACY, so both
        // branches parse the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            termsText = Html.fromHtml(termsTextString, Html.FROM_HTML_MODE_LEGACY);
        else
            termsText = Html.fromHtml(termsTextString);


        String checkboxString = consentMessage.replace("{client_name}", clientName).replace("{purpose}", purpose);
        SpannableString consentSpannableString = new SpannableString(checkboxString);
        // Tapping the link text asks the presenter, which opens the terms dialog; the underline is
        // forced on in the draw state.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                presenter.onTermsClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };


        int termsTextStart = checkboxString.indexOf("Terms and Conditions");
        int termsTextLength = 20;
        consentSpannableString.setSpan(
                termsClickableSpan,
                termsTextStart,
                termsTextStart + termsTextLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        consentSpannableString.setSpan(
                new TextAppearanceSpan(activity, R.style.VideoIdKycSdkTheme_TextAppearance_TncLink),
                termsTextStart,
                termsTextStart + termsTextLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        consentSpannableString.setSpan(
                new UnderlineSpan(),
                termsTextStart,
                termsTextStart + termsTextLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Label styling covers the text on either side of the link, leaving the link's own
        // appearance span alone.
        consentSpannableString.setSpan(
                new TextAppearanceSpan(activity, R.style.VideoIdKycSdkTheme_TextAppearance_TncLabel),
                0,
                termsTextStart,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        consentSpannableString.setSpan(
                new TextAppearanceSpan(activity, R.style.VideoIdKycSdkTheme_TextAppearance_TncLabel),
                termsTextStart + termsTextLength,
                checkboxString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The font is a resource id from the init request in the activity's intent; null or 0
        // keeps the default typeface.
        VideoIdKycInitRequest initRequest = activity.getIntent().getParcelableExtra("init_request");
        Integer font = initRequest.getFont();
        if (font != null && font != 0) {
            Typeface customFont = ResourcesCompat.getFont(activity, font);
            // Applied over the whole label, on top of the spans set above.
            consentSpannableString.setSpan(new CustomTypefaceSpan("", customFont), 0, consentSpannableString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        tncCheckBox.setText(consentSpannableString);
        // Without this movement method the ClickableSpan would not receive taps.
        tncCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // A null title keeps whatever the layout already shows.
        if (title != null) {
            titleTextView.setText(title);
        }

        // Each step row is shown only if its id is in requiredPoints; other ids in the set have no
        // effect here.
        if (requiredPoints.contains("1")) {
            step1Icon.setVisibility(View.VISIBLE);
            step1Text.setVisibility(View.VISIBLE);
        } else {
            step1Icon.setVisibility(View.GONE);
            step1Text.setVisibility(View.GONE);
        }
        if (requiredPoints.contains("2")) {
            step2Icon.setVisibility(View.VISIBLE);
            step2Text.setVisibility(View.VISIBLE);
        } else {
            step2Icon.setVisibility(View.GONE);
            step2Text.setVisibility(View.GONE);
        }
        if (requiredPoints.contains("3")) {
            step3Icon.setVisibility(View.VISIBLE);
            step3Text.setVisibility(View.VISIBLE);
        } else {
            step3Icon.setVisibility(View.GONE);
            step3Text.setVisibility(View.GONE);
        }
    }

    @Override
    public int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override
    public Spanned getTermsText() {
        return termsText;
    }


    /**
     * Dagger component built on SdkComponent; ConsentModule binds the presenter interface to
     * ConsentPresenterImpl.
     */
    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = ConsentFragment.ConsentModule.class)
    interface ConsentFragmentComponent extends FragmentComponent<ConsentFragment> {
    }

    @dagger.Module
    public abstract static class ConsentModule {
        @Binds
        public abstract ConsentContract.ConsentPresenter bindPresenter(ConsentContract.ConsentPresenterImpl presenter);
    }
}
