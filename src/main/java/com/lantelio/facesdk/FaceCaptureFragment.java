/*
 * Drives a face-capture screen. Its buttons and toolbars forward to the presenter, and
 * startScannerActivity starts the Forus capture while asking for the last known location. Capture
 * success and error callbacks both go through faceScanner into presenter.handleFaceScanResult, so
 * initFrsFaceScanner must run before either arrives. setWatermarkParam renders the watermark
 * fields into an inflated layout and turns that layout and a vector logo into bitmaps. It then
 * composes them with the face image into one taller bitmap that getWatermarkedImage returns. A
 * nested Dagger component binds the presenter implementation for injectMvpDependencies.
 */
package com.lantelio.facesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zennetia.android.sdk.forus.Forus;
import com.zennetia.android.sdk.forus.ForusCallbackResponse;
import com.zennetia.android.sdk.forus.ForusResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.flow.module.FaceScanner;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.base.ui.mvp.PermissionsView;
import com.lantelio.base.util.TimeUtil;
import com.lantelio.base.util.Util;
import com.lantelio.facesdk.scanner.FaceScannerImpl;

import dagger.Binds;
import dagger.Component;

public class FaceCaptureFragment extends MvpFragment<FaceCaptureContract.FaceCaptureView, FaceCaptureContract.FaceCapturePresenter> implements ForusCallbackResponse, FaceCaptureContract.FaceCaptureView {

    private final String logTag = Util.getLogTag(this);

    private ConstraintLayout parentLayout;
    private View loadingParentView, selfieInsParentView;
    private Button selfieInsProceedButton;
    /**
     * Created only by initFrsFaceScanner and read by both capture callbacks.
     */
    private FaceScanner faceScanner;

    /**
     * watermarkedBitmap holds the last composed result, or null until setWatermarkParam has run;
     * the other two keep the latest intermediate bitmaps.
     */
    private Bitmap watermarkedBitmap, logoBitmap, layoutBitmap;
    /**
     * Holds this screen's last inflated watermark view until it is replaced.
     */
    private FrameLayout screenFrame;

    private FusedLocationProviderClient locationClient;
    /**
     * Written asynchronously by the last-location listener and may stay null, which leaves the
     * watermark location blank and makes getLoc return "".
     */
    private Location location;

    @Override
    protected void injectMvpDependencies(BaseActivity baseActivity) {
        // Builds a component from the activity's SdkComponent and injects into this fragment,
        // which fills presenter.
        FaceCaptureInjectorImpl.builder()
                .setSdkComponent(baseActivity.getSdkComponent())
                .build().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the root itself.
        View rootView = inflater.inflate(R.layout.vikyc_fragment_face_capture, container, false);

        parentLayout = rootView.findViewById(R.id.parentCl);
        loadingParentView = rootView.findViewById(R.id.loadingParentV);
        selfieInsParentView = rootView.findViewById(R.id.selfieInsParentV);

        Button proceedButton = rootView.findViewById(R.id.proceedBtn);
        proceedButton.setOnClickListener(v -> presenter.proceed());

        selfieInsProceedButton = rootView.findViewById(R.id.selfieInsProceedBtn);
        // The instructions screen's proceed button starts with a camera permission check rather
        // than going straight to capture.
        selfieInsProceedButton.setOnClickListener(v -> presenter.checkCameraPermission());

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The main toolbar defers to the activity's back handling, while the instructions toolbar
        // asks the presenter for a cancel dialog.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());

        Toolbar insToolbar = rootView.findViewById(R.id.insToolbar);
        insToolbar.setNavigationOnClickListener(v -> presenter.showCancelDialog());

        // setting the screen title on both toolbars
        toolbar.setTitle(presenter.getScreenTitle());
        insToolbar.setTitle(presenter.getScreenTitle());

        return rootView;
    }

    /**
     * The superclass call binds clientLogoIv and the banner using the two id overrides below.
     */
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
        // Reports back as handled in every case, leaving the presenter to decide what the toggle
        // does.
        presenter.toggleInstructions();
        return true;
    }

    @Override
    public void showLoading(String msg) {
        // msg is ignored; only the overlay's visibility changes.
        loadingParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingParentView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {
        Snackbar.make(parentLayout, msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void startScannerActivity(FaceScanner.Camera camera) {
        // The location request is asynchronous and capture starts right after without waiting. If
        // the watermark is built before the listener fires, it has no location.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Passing the activity ties the listener to that activity's lifecycle, as Play services
        // does for this overload.
        locationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                FaceCaptureFragment.this.location = location;
            }
        });

        // front camera is always used
        new Forus.Builder()
                .setLicenceKey(presenter.getFaceLicenseKey())
                .setShowInstructions(false)
                .setCamera(1)
                .setFaceCaptureTimeLimit(15)
                .setDetectEyeBlink(true)
                .setAutoAdjustExposure(true)
                .setCheckImageQuailty(true)
                .setImageQualityThreshold(2)
                .setDetectSmile(false)
                .setNoTimeout(false)
                .setContext(activity)
                .setForusCallbackResponse(this)
                .build().run();
    }

    @Override
    public void hideInstructions() {
        selfieInsParentView.setVisibility(View.GONE);
    }

    @Override
    public void showInstructions() {
        selfieInsParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean areInstructionsVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return selfieInsParentView.getVisibility() == View.VISIBLE;
    }

    public float getScaledDensity() {
        // Display density factor, for example 2.0 on a screen at twice the baseline density.
        return activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initFrsFaceScanner() {
        faceScanner = new FaceScannerImpl();
    }

    @Override
    public void showInsProceedBtn() {
        selfieInsProceedButton.setVisibility(View.VISIBLE);
    }

    public void hideInsProceedBtn() {
        selfieInsProceedButton.setVisibility(View.GONE);
    }

    @Override
    public boolean hasFrontCamera() {
        // True only when the device declares a front camera feature.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    @Override
    public String getTitle() {
        return presenter.getScreenTitle();
    }

    /**
     * This method will receive all the parameters required for watermarking
     * and builds the watermarked face image.
     */
    @Override
    public void setWatermarkParam(String customerName, String cafNo, String agentName, String agentId, Bitmap faceImage) {
        // the params are set in a layout which is then added below faceImage as a watermark
        View newWatermarkLayout = View.inflate(getContext(), R.layout.plma, null);

        // getting reference to all the views residing in newWatermarkLayout
        TextView cafNoTv = newWatermarkLayout.findViewById(R.id.caf_no);
        TextView agentNameTv = newWatermarkLayout.findViewById(R.id.ag_name);
        TextView agentIdTv = newWatermarkLayout.findViewById(R.id.ag_id);
        TextView customerNameTv = newWatermarkLayout.findViewById(R.id.cust_name);
        TextView locationTv = newWatermarkLayout.findViewById(R.id.location);
        TextView captureTimeTv = newWatermarkLayout.findViewById(R.id.cap_time);

        // Now we can set the values of the views
        String curDateTime = TimeUtil.getCurDateTime();

        // Each field goes into its own TextView of the inflated layout.
        cafNoTv.setText(cafNo);
        agentNameTv.setText(agentName);
        agentIdTv.setText(agentId);
        customerNameTv.setText(customerName);
        captureTimeTv.setText(curDateTime);

        // Without a location the TextView keeps whatever the layout defines.
        if (location != null) {
            locationTv.setText(location.getLatitude() + ", " + location.getLongitude());
        }

        // setting drawing cache to true for each view inside newWatermarkLayout
        agentIdTv.setDrawingCacheEnabled(true);
        agentNameTv.setDrawingCacheEnabled(true);
        cafNoTv.setDrawingCacheEnabled(true);
        captureTimeTv.setDrawingCacheEnabled(true);

        // converting watermark logo to Bitmap
        logoBitmap = getBitmapFromVectorDrawable(getContext(), R.drawable.veri5digital_logo);

        // Lays out the unattached layout and captures its R.id.screen frame as a bitmap.
        layoutBitmap = getBitmapFromLayout(newWatermarkLayout);

        // merging the face image, the logos and the layout bitmap into one image
        Bitmap src = faceImage;
        Bitmap logo = logoBitmap;

        Bitmap watermarkLayoutBitmap = this.layoutBitmap;
        // The canvas keeps the face width and adds the layout's height below it. For example, a
        // 480x640 face and a 200-pixel-tall layout give 480x840; a layout wider than 480 is cut
        // off on the right.
        Bitmap bmOverlay = Bitmap.createBitmap(src.getWidth(), src.getHeight() + watermarkLayoutBitmap.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(src, 0, 0, null);
        // These place a logo flush with the face's right edge and with its bottom on the face's
        // bottom edge.
        int watermarkStartX = src.getWidth() - logo.getWidth();
        float watermarkStartY = src.getHeight() - logo.getHeight();

        // Four logos sit along the face's bottom edge at x = 0, 11/10, 22/10 and 33/10 of the logo
        // width, using integer maths. A 45-pixel logo gives x = 0, 49, 99 and 148.
        canvas.drawBitmap(logo, 0, watermarkStartY, null);
        canvas.drawBitmap(logo, (logo.getWidth() * 11 / 10), watermarkStartY, null);
        canvas.drawBitmap(logo, (logo.getWidth() * 22 / 10), watermarkStartY, null);
        canvas.drawBitmap(logo, (logo.getWidth() * 33 / 10), watermarkStartY, null);

        // The text layout starts 4 pixels in, directly under the face, with one more logo inset 4
        // pixels from the right and 4 pixels below the face. If the logo is wider than the face,
        // watermarkStartX is negative and part of that logo falls off the canvas.
        canvas.drawBitmap(watermarkLayoutBitmap, 4, src.getHeight(), null);
        canvas.drawBitmap(logo, (watermarkStartX - 4), src.getHeight() + 4, null);

        // setting finally watermarked bitmap
        this.watermarkedBitmap = bmOverlay;
    }

    @Override
    public Bitmap getWatermarkedImage() {
        return watermarkedBitmap;
    }

    @Override
    public String getLoc() {
        // Same "latitude, longitude" text as the watermark, or "" before any location arrives.
        return location != null ? location.getLatitude() + ", " + location.getLongitude() : "";
    }

    /**
     * Utility method to Bitmap from vector drawable
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        // Below Lollipop the drawable is wrapped and mutated through DrawableCompat before
        // drawing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        // Sized from the drawable's intrinsic size; a drawable without one reports -1, and
        // createBitmap throws for a non-positive size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Utility method to convert Layout to its equivalent Bitmap
     *
     * @param inflatedView View which is to be converted
     * @return newly created Bitmap.
     */
    public Bitmap getBitmapFromLayout(View inflatedView) {

        // The layout must contain R.id.screen; each call replaces the frame kept in screenFrame.
        screenFrame = inflatedView.findViewById(R.id.screen);

        screenFrame.setDrawingCacheEnabled(true);

        // UNSPECIFIED specs let the frame take its content size, and layout at the origin gives it
        // real bounds, so the drawing cache has nonzero dimensions.
        screenFrame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        screenFrame.layout(0, 0, screenFrame.getMeasuredWidth(), screenFrame.getMeasuredHeight());
        screenFrame.buildDrawingCache(true);
        screenFrame.setBackgroundColor(getResources().getColor(R.color.facePlmaBgColor));

        return screenFrame.getDrawingCache();
    }

    @Override
    public PermissionsView.PermissionStatus checkPermissions(String... permissions) {
        // Permission checks and requests are delegated to the hosting activity.
        return activity.checkPermissions(permissions);
    }

    @Override
    public void askPermissions(PermissionsView.PermissionsResultListener listener, String... permissions) {
        activity.askPermissions(listener, permissions);
    }

    /**
     * This callback method returns data after successfull face capture
     * @param forusResult
     */
    @Override
    public void onSuccess(ForusResult forusResult) {
        // The scanner turns the image path and blink flag into the result the presenter consumes.
        presenter.handleFaceScanResult(faceScanner.processForusResult(forusResult.getFaceImagePath(), forusResult.isEyeBlinkDetected()));
    }

    /**
     * This callback method receives an error code and message from the face capture.
     * @param responseCode
     * @param responseMsg
     */
    @Override
    public void onError(int responseCode, String responseMsg) {
        // Errors take the same presenter path as successes, so handleFaceScanResult must handle
        // both outcomes.
        presenter.handleFaceScanResult(faceScanner.processResult(responseCode, responseMsg));
    }

    /**
     * Fragment-scoped component that depends on SdkComponent and uses the module below to resolve
     * the presenter type.
     */
    @Component(dependencies = SdkComponent.class, modules = FaceCaptureFragment.FaceCaptureModule.class)
    @FragmentScope
    interface FaceCaptureComponent extends FragmentComponent<FaceCaptureFragment> {
    }

    @dagger.Module
    public abstract static class FaceCaptureModule {
        /**
         * Binds the contract interface to FaceCapturePresenterImpl, so injecting the presenter
         * field yields that implementation.
         */
        @Binds
        public abstract FaceCaptureContract.FaceCapturePresenter bindPresenter(FaceCaptureContract.FaceCapturePresenterImpl impl);
    }
}
