/*
 * Drives the view half of an MVP upload screen. The fragment inflates the document-upload layout
 * and binds its widgets, and most taps are forwarded to the injected presenter. The presenter then
 * calls back into the show and hide methods here, which toggle visibility and set texts, errors
 * and bitmaps. File picking goes through the host activity: showFilePicker starts a chooser on the
 * activity, and the activity must forward the result through passActivityResult so the presenter
 * can handle it. Pages for a document type open in a Custom Tab when a supporting browser exists,
 * otherwise through a plain view intent.
 */
package com.lantelio.videoidkyc.screens.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.BaseConstants;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.base.ui.mvp.PermissionsView;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.ui.screens.common.customtabs.CustomTabsSupport;
import com.lantelio.videoidkyc.kyc.model.KycRecord.UploadListener;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

/**
 * The generic parameters bind the base MVP fragment to this contract's view and presenter types.
 * The presenter and activity fields used below are not declared in this class, so they come from
 * the superclass.
 */
public final class UploadDocFragment
        extends MvpFragment<UploadContract.UploadView, UploadContract.UploadPresenterContract>
        implements UploadContract.UploadView {

    private final String logTag = Util.getLogTag(this);

    private ConstraintLayout parentLayout;
    private View loadingParent;
    private TextView loadingText;
    private Button uploadDocButton;
    private TextView uploadDocLabel;
    private ImageView uploadDocImage;
    private TextView uploadDocText;
    private CardView fileCard;
    private TextView fileName;
    private TextView fileSize;
    private Button proceedButton;
    /**
     * Read by the proceed click handler and written by setShareCode. showShareCodeError sets its
     * error state, and showPasswordField and hideUploadInfo toggle it together with
     * shareCodeLabel.
     */
    EditText shareCodeInput;
    private TextView shareCodeLabel;

    /**
     * Widgets of the terms panel. The visibility of xmlIdoTncView alone is what isOnFirstStep
     * reports.
     */
    private View xmlIdoTncView;
    private ImageView stepWebsite1Image;
    private ImageView stepWebsite2Image;
    private Button xmlIdoTncProceedButton;
    private ImageButton tncImgRetryButton1;
    private ImageButton tncImgRetryButton2;

    @Override
    protected final void injectMvpDependencies(final BaseActivity activity) {
        // Builds the Dagger component from the host activity's SDK component and injects this
        // fragment, which fills the inherited presenter field.
        UploadComponent.builder()
                .setSdkComponent(activity.getSdkComponent()).build().inject(this);
    }

    @Nullable
    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.vikyc_fragment_upload_doc, container, false);
        proceedButton = view.findViewById(R.id.proceedBtn);
        parentLayout = view.findViewById(R.id.parentRl);
        loadingParent = view.findViewById(R.id.loadingParentV);
        loadingText = view.findViewById(R.id.loadingTv);

        uploadDocLabel = view.findViewById(R.id.uploadDocLabelTv);
        uploadDocButton = view.findViewById(R.id.uploadDocBtn);
        uploadDocImage = view.findViewById(R.id.uploadDocIv);
        uploadDocText = view.findViewById(R.id.uploadDocTv);

        fileCard = view.findViewById(R.id.fileCv);
        fileName = view.findViewById(R.id.fileNameTv);
        fileSize = view.findViewById(R.id.fileSizeTv);
        // Kept as a local because only its click listener below needs it.
        final ImageButton deleteButton = view.findViewById(R.id.deleteIb);

        shareCodeLabel = view.findViewById(R.id.shareCodeLabelTv);
        shareCodeInput = view.findViewById(R.id.shareCodeEt);

        xmlIdoTncView = view.findViewById(R.id.xmlIdoTncV);
        stepWebsite1Image = view.findViewById(R.id.stepWebsite1Iv);
        stepWebsite2Image = view.findViewById(R.id.stepWebsite2Iv);
        tncImgRetryButton1 = view.findViewById(R.id.tncImgRetryIb1);
        tncImgRetryButton2 = view.findViewById(R.id.tncImgRetryIb2);
        xmlIdoTncProceedButton = view.findViewById(R.id.xmlIdoTncProceedBtn);

        // Each of these handlers only forwards to the presenter, which decides which view methods
        // to call back.
        uploadDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.showPreview();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The input is trimmed before the presenter sees it, so "  1234 " arrives as
                // "1234" and blank input arrives as an empty string.
                presenter.showFileName(shareCodeInput.getText().toString().trim());
            }
        });

        xmlIdoTncProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.hideFilePrompt();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.showUploadReady();
            }
        });

        // Both retry buttons make the same presenter call.
        tncImgRetryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.clearShareCode();
            }
        });

        tncImgRetryButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.clearShareCode();
            }
        });

        final Toolbar mainToolbar = view.findViewById(R.id.toolbar);
        // The main toolbar's navigation goes to the activity's back handling instead of the
        // presenter.
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                activity.onBackPressed();
            }
        });

        final Toolbar instructionsToolbar = view.findViewById(R.id.insToolbar);
        // The instructions toolbar's navigation asks the presenter for hideError rather than going
        // back.
        instructionsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.hideError();
            }
        });

        // Both toolbars get the same presenter-provided title, set once when the view is created.
        mainToolbar.setTitle(presenter.getScreenTitle());
        instructionsToolbar.setTitle(presenter.getScreenTitle());

        return view;
    }

    @Override
    public final void onViewCreated(
            final View view, @Nullable final Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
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
    public final boolean onBackPressed() {
        // Always returns true after asking the presenter to hideInstructions, telling the caller
        // that this fragment handled the back press.
        presenter.hideInstructions();
        return true;
    }

    @Override
    public final void showLoading(
            final String text
    ) {
        // The text is set before the overlay becomes visible, so the overlay never shows earlier
        // text.
        loadingText.setText(text);
        loadingParent.setVisibility(View.VISIBLE);
    }

    @Override public void hideLoading() {
        // Leaves loadingText unchanged; the next showLoading replaces it.
        loadingParent.setVisibility(View.GONE);
    }

    @Override public void showError(String errMsg) {
        // The Snackbar is anchored to parentLayout, the root found during view creation.
        Snackbar.make(parentLayout, errMsg, Snackbar.LENGTH_SHORT).show();
    }

    @Override public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shared by showFilePicker and passActivityResult; results with any other request code are
     * left to other handlers.
     */
    private final static int PICK_DOC_CODE = 10058;

    @Override public void showFilePicker(String title, String... mimeTypes) {
        final Intent intent = new Intent();
        // The wildcard type together with EXTRA_MIME_TYPES lets the picker offer only the given
        // MIME types. The chooser is started on the activity, so the result arrives there, not in
        // this fragment.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(
                Intent.createChooser(intent, title), PICK_DOC_CODE);
    }

    /**
     * Returns true only for PICK_DOC_CODE, passing resultCode and the data intent unchanged to the
     * presenter. Returning false lets the caller try other handlers.
     */
    @Override public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PICK_DOC_CODE) {
            presenter.handleFileResult(resultCode, data);
            return true;
        }

        return false;
    }

    @Override public void showFileName(String docName) {
        fileName.setText(docName);
    }

    @Override public void showFileSize(String fileSizeText) {
        fileSize.setText(fileSizeText);
    }

    @Override public void showPreview() {
        // Shows the card that holds the file name and size texts.
        fileCard.setVisibility(View.VISIBLE);
    }

    @Override public void showUploadReady() {
        // Hides the upload button, image and text. hideError restores all three, so the two calls
        // undo each other.
        uploadDocButton.setVisibility(View.GONE);
        uploadDocImage.setVisibility(View.GONE);
        uploadDocText.setVisibility(View.GONE);
    }

    @Override public void hideFilePrompt() {
        // The proceed button is shown here and hidden by clearShareCode.
        proceedButton.setVisibility(View.VISIBLE);
    }

    @Override public void hideInstructions() {
        fileCard.setVisibility(View.GONE);
    }

    @Override public void hideError() {
        uploadDocButton.setVisibility(View.VISIBLE);
        uploadDocImage.setVisibility(View.VISIBLE);
        uploadDocText.setVisibility(View.VISIBLE);
    }

    @Override public void clearShareCode() { proceedButton.setVisibility(View.GONE); }

    @Override public void showPasswordField() {
        // showPasswordField and hideUploadInfo toggle the share-code label and input as a pair.
        shareCodeLabel.setVisibility(View.VISIBLE);
        shareCodeInput.setVisibility(View.VISIBLE);
    }

    @Override public void hideUploadInfo() {
        shareCodeLabel.setVisibility(View.GONE);
        shareCodeInput.setVisibility(View.GONE);
    }

    @Override public void showPrimaryInstruction(String inst) { uploadDocLabel.setText(inst); }

    @Override public void showSecondaryInstruction(String inst) {
        shareCodeLabel.setText(inst);
    }

    @Override public void showShareCodeError(String err) {
        shareCodeInput.setError(err);
    }

    @Override public void showDocType(@NonNull BaseConstants.AadhaarDocType docType) {
        Uri uidaiDocTypeUrl = null;

        // Picks the portal page for the two document types handled here.
        if (docType == BaseConstants.AadhaarDocType.UIDAI_PORTAL_XML_IDO) {
            uidaiDocTypeUrl = Uri.parse("https://resident.uidai.gov.in/offline-kyc");
        } else if(docType == BaseConstants.AadhaarDocType.EAADHAAR) {
            uidaiDocTypeUrl = Uri.parse("https://eaadhaar.uidai.gov.in/#/");
        }

        // The Custom Tab's toolbar is coloured with the SDK's red colour resource.
        final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(activity.getResources().getColor(R.color.vikycRed));
        final CustomTabsIntent customTabsIntent = intentBuilder.build();

        // Opens the page with a generic view intent, so whatever app handles the URI shows it.
        final UploadListener fallback = new UploadListener() {
            @Override
            public void onFileChosen(final Activity activity, final Uri uidaiDocTypeUrl) {
                final Intent viewIntent =
                        new Intent("android.intent.action.VIEW", uidaiDocTypeUrl);
                activity.startActivity(viewIntent);
            }
        };

        // Without a Custom Tabs capable browser, open the page with a plain view intent
        final String packageName = CustomTabsSupport.getSupportingPackage(activity);
        if (packageName == null) {
            fallback.onFileChosen(activity, uidaiDocTypeUrl);
            return;
        }
        // Pinning the package sends the launch to the browser found above instead of letting the
        // system choose.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uidaiDocTypeUrl);
    }

    @Override public boolean isOnFirstStep() {
        // The screen counts as being on its first step while the terms panel is visible.
        // showRetryPrompt and showUploadScreen flip this state.
        return xmlIdoTncView.getVisibility() == View.VISIBLE;
    }

    @Override public void showRetryPrompt() {
        xmlIdoTncView.setVisibility(View.VISIBLE);
    }

    @Override public void showUploadScreen() {
        xmlIdoTncView.setVisibility(View.GONE);
    }

    @Override public void setShareCode(String uidaiPortalPassword) {
        shareCodeInput.setText(uidaiPortalPassword);
    }

    @Override public float getImageWidth() {
        // Returns the display density factor, not a width in pixels: 1.0 at 160 dpi and 3.0 at 480
        // dpi. A caller can multiply dp sizes by it, so 100 dp becomes 300 px at a factor of 3.0.
        return activity.getResources().getDisplayMetrics().density;
    }

    @Override public void showFirstImage(Bitmap tncImg) {
        stepWebsite1Image.setImageBitmap(tncImg);
    }

    @Override public void showSecondImage(Bitmap tncImg) {
        stepWebsite2Image.setImageBitmap(tncImg);
    }

    @Override public void showTncLoading() {
        // showTncLoading hides both retry buttons and showTncError shows them; neither changes the
        // bitmaps.
        tncImgRetryButton1.setVisibility(View.GONE);
        tncImgRetryButton2.setVisibility(View.GONE);
    }

    @Override public void showTncError() {
        tncImgRetryButton1.setVisibility(View.VISIBLE);
        tncImgRetryButton2.setVisibility(View.VISIBLE);
    }

    @Override public void showTncImages() {
        // showTncImages and hideTncLoading only toggle the terms panel's proceed button.
        xmlIdoTncProceedButton.setVisibility(View.VISIBLE);
    }

    @Override public void hideTncLoading() {
        xmlIdoTncProceedButton.setVisibility(View.GONE);
    }

    @NonNull @Override
    public PermissionsView.PermissionStatus checkPermissions(String... permissions) {
        // Permission checks and requests are delegated to the host activity, which reports request
        // results to the given listener.
        return activity.checkPermissions(permissions);
    }

    @Override public void askPermissions(
            PermissionsView.PermissionsResultListener permissionsResultListener, String... permissions) {
        activity.askPermissions(permissionsResultListener, permissions);
    }

    /**
     * Fragment-scoped Dagger component that depends on SdkComponent for shared bindings and on the
     * module below for the presenter.
     */
    @FragmentScope
    @Component(dependencies = SdkComponent.class, modules = {UploadDocFragment.UploadDocModule.class})
    interface UploadDocComponent extends FragmentComponent<UploadDocFragment> {
    }

    @Module
    public abstract static class UploadDocModule {
        /**
         * Binds the contract interface to UploadPresenter, so injecting the interface type yields
         * that concrete presenter.
         */
        @Binds
        public abstract UploadContract.UploadPresenterContract bindPresenter(UploadContract.UploadPresenter presenter);
    }
}
