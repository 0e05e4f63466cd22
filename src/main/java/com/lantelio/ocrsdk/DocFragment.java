/*
 * Fragment screen for scanning one identity document. Button clicks go to the injected presenter,
 * which calls back through the ScanView methods to show or hide buttons, instructions, loading and
 * the scanned image. A location client is created with each view; enableGPS starts updates that
 * fill the location field, which is later stamped into the watermark. startScannerActivity
 * configures and launches the external scanner with this fragment as its callback, and the scan
 * callbacks pass its output through the DocScanner from initFrsDocScanner back to the presenter.
 * setWatermarkParam composes the final image, which is read back through getWatermarkedImage.
 */
package com.lantelio.ocrsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zennetia.android.sdk.scanid.callback.OctusResultCallback;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.settings.Octus;
import com.zennetia.android.sdk.scanid.settings.OctusConfig;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.base.ui.mvp.PermissionsView;
import com.lantelio.base.util.TimeUtil;

import dagger.Binds;
import dagger.Component;
import dagger.Module;

public class DocFragment extends MvpFragment<DocScanContract.ScanView, DocScanContract.ScanPresenter>
        implements OctusResultCallback, DocScanContract.ScanView {

    private ConstraintLayout parentLayout;
    private Button proceedBtn;
    private Button scanDocBtn;
    private View loadingParent;
    private TextView loadingText;
    private ImageView scannedDocImage;
    private ImageView scanDocImage;
    private TextView scanDocLabel;
    private ImageButton deleteDocBtn;
    private TextView docLabel;
    private View scanDocInsParent;
    private Button scanDocInsProceedBtn;
    private TextView cafNoText, agNameText, agIdText, custNameText, capTimeText, locationText;
    private Bitmap logoBitmap;
    private Bitmap layoutBitmap;
    private FrameLayout screenLayout;
    private Bitmap watermarkedBitmap;
    private GoogleApiClient apiClient;
    /**
     * Holds the latest fix from the listener. It stays null until the first update, in which case
     * the watermark has no coordinates and getLoc returns an empty string.
     */
    private Location location;
    /** One listener for every request, so a new scan replaces the updates and onDestroyView ends them. */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            DocFragment.this.location = location;
        }
    };

    /**
     * Set only by initFrsDocScanner, and both scan callbacks dereference it, so that method must
     * run before any scan returns.
     */
    private DocScanner docScanner;

    @Override
    protected void injectMvpDependencies(BaseActivity activity) {
        // onCreateView reads presenter.getScreenTitle(), so this injection has to have happened
        // before the view is created.
        DaggerDocFragmentComponent.builder()
                .sdkComponent(activity.getSdkComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vikyc_fragment_doc,
                container, false);

        // A new client is built and connected for each view and disconnected in onDestroyView;
        // enableGPS issues its requests through it.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API).build();
        apiClient.connect();

        proceedBtn = rootView.findViewById(R.id.proceedBtn);
        parentLayout = rootView.findViewById(R.id.parentCl);
        loadingParent = rootView.findViewById(R.id.loadingParentV);
        loadingText = rootView.findViewById(R.id.loadingTv);
        scanDocBtn = rootView.findViewById(R.id.scanDocBtn);
        scannedDocImage = rootView.findViewById(R.id.scannedDocIv);
        scanDocImage = rootView.findViewById(R.id.scanDocIv);
        scanDocLabel = rootView.findViewById(R.id.scanDocLabelTv);
        deleteDocBtn = rootView.findViewById(R.id.deleteScannedDocBtn);
        docLabel = rootView.findViewById(R.id.docLabelTv);
        scanDocInsParent = rootView.findViewById(R.id.scanDocInsParentV);
        scanDocInsProceedBtn = rootView.findViewById(R.id.scanDocInsProceedBtn);

        // The click handlers only forward to the presenter, which decides which view methods to
        // call back.
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.saveKycInfo();
            }
        });
        scanDocBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.checkPermissionsAndStart();
            }
        });
        deleteDocBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.resetForRetry();
            }
        });
        scanDocInsProceedBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.onInstructionsDismissed();
            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The main toolbar's navigation goes to the activity's back handling, while the
                // instructions toolbar's close goes to the presenter.
                activity.onBackPressed();
            }
        });
        Toolbar instructionsToolbar = rootView.findViewById(R.id.insToolbar);
        instructionsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter.onCloseClicked();
            }
        });

        // Both toolbars show the same title from the presenter.
        toolbar.setTitle(presenter.getScreenTitle());
        instructionsToolbar.setTitle(presenter.getScreenTitle());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is made and connected with each view, so its updates end with the view.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        apiClient.disconnect();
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
        // The press is handed to the presenter, and the method always returns true.
        presenter.onBackPressed();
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
    public void showError(String message) {
        Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void enableGPS() {
        // High accuracy, a 10 s interval and a 5 s fastest rate; the same request is used both for
        // the settings check and for the updates below.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // The settings check is asynchronous, and the update request at the end is issued without
        // waiting for its result.
        final PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            // Ask to turn on GPS automatically
                            status.startResolutionForResult(getActivity(), 787);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });

        // Because the single locationListener is reused, a repeated call registers the same
        // listener again, and onDestroyView removes it.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
    }

    @Override
    public void startScannerActivity(DocScanner.DocType docType, DocScanner.DocSide docSide, boolean maskAadhaar) {
        presenter.getLicenseKey();
        // Manual scan mode, no built-in instructions, English and Indian documents; the presenter
        // maps the SDK's own document type and side to the scanner's values.
        OctusConfig.Builder builder = new OctusConfig.Builder()
                .setLicenseKey(presenter.getLicenseKey())
                .showInstruction(false)
                .setScanMode(Utility.ScanMode.MANUAL)
                .dataPointsAll(false)
                .orientationFlat(false)
                .setScanAlertType(Utility.Alert.VIBRATION)
                .setLanguage(Utility.Language.EN)
                .setDocumentCountry(Country.IN)
                .setDocumentType(presenter.toDocument(docType))
                .setDocumentSubType(Utility.SubType.OCR)
                .setDocumentSide(presenter.toUtilSide(docSide))
                .aadhaarNumberMasked(maskAadhaar);

        // For AADHAAR_QR, this overwrites the OCR subtype set above, so the scanner reads a QR
        // code instead.
        if (docType == DocScanner.DocType.AADHAAR_QR) builder.setDocumentSubType(Utility.SubType.QR_CODE);

        OctusConfig octusConfig = builder.build();

        // This fragment is registered as the callback, so results arrive in onScanSuccess or
        // onScanFailure.
        Octus.setSdkConfig(octusConfig).enableLogs().initialise(activity, this);
    }

    @Override
    public void hideDocButton() {
        scanDocBtn.setVisibility(View.GONE);
        scanDocImage.setVisibility(View.GONE);
        scanDocLabel.setVisibility(View.GONE);
    }

    @Override
    public void showDocButton() {
        scanDocBtn.setVisibility(View.VISIBLE);
        scanDocImage.setVisibility(View.VISIBLE);
        scanDocLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayDocImage(Bitmap docImage) {
        // The delete button appears with the image so the user can discard it, which leads the
        // presenter to resetForRetry.
        scannedDocImage.setVisibility(View.VISIBLE);
        deleteDocBtn.setVisibility(View.VISIBLE);
        scannedDocImage.setImageBitmap(docImage);
    }

    @Override
    public void displayDocImage(int resId) {
        scannedDocImage.setVisibility(View.VISIBLE);
        deleteDocBtn.setVisibility(View.VISIBLE);
        scannedDocImage.setImageDrawable(ContextCompat.getDrawable(activity, resId));
    }

    @Override
    public void deleteDocImage() {
        scannedDocImage.setVisibility(View.GONE);
        deleteDocBtn.setVisibility(View.GONE);
        // Clearing the bitmap drops the view's reference to the last scan.
        scannedDocImage.setImageBitmap(null);
    }

    @Override
    public void hideProceedButton() {
        proceedBtn.setVisibility(View.GONE);
    }

    @Override
    public void showProceedButton() {
        proceedBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void init(String docLabel) {
        this.docLabel.setText(docLabel);
    }

    @Override
    public void initFrsDocScanner() {
        docScanner = new com.lantelio.ocrsdk.result.FrsDocScanner();
    }

    @Override
    public void hideInstructions() {
        scanDocInsParent.setVisibility(View.GONE);
    }

    @Override
    public void showInstructions() {
        scanDocInsParent.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean areInstructionsVisible() {
        // The instructions count as open only when exactly VISIBLE; INVISIBLE and GONE both read
        // as closed.
        return scanDocInsParent.getVisibility() == View.VISIBLE;
    }

    public float getScaledDensity() {
        // Returns the display density factor (for example 2.0 on a 320 dpi screen), not a
        // font-scaled value.
        return activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void showInsProceedBtn() {
        scanDocInsProceedBtn.setVisibility(View.VISIBLE);
    }

    public void hideInsProceedBtn() {
        scanDocInsProceedBtn.setVisibility(View.GONE);
    }

    @Override
    public void setWatermarkParam(DocScanner.DocType docType, String docSide, String custName,
                                  String cafNo, String agName, String agId, Bitmap docBitmap) {
        // Inflated without a parent, so it has no size until getBitmapFromLayout measures it and
        // lays it out.
        View watermarkDataLayout = View.inflate(getContext(), R.layout.docplma, null);
        cafNoText = watermarkDataLayout.findViewById(R.id.caf_no);
        agNameText = watermarkDataLayout.findViewById(R.id.ag_name);
        agIdText = watermarkDataLayout.findViewById(R.id.ag_id);
        custNameText = watermarkDataLayout.findViewById(R.id.cust_name);
        locationText = watermarkDataLayout.findViewById(R.id.location);
        capTimeText = watermarkDataLayout.findViewById(R.id.cap_time);

        String capTime = TimeUtil.getCurDateTime();

        // Without a fix, the location text keeps whatever the layout itself declares.
        if (location != null) {
            String loc = String.format("%s, %s", location.getLatitude(), location.getLongitude());
            locationText.setText(loc);
        }

        cafNoText.setText(cafNo);
        agNameText.setText(agName);
        agIdText.setText(agId);
        custNameText.setText(custName);
        capTimeText.setText(capTime);

        // VOTER_ID uses its own logo drawable, and every other type shares a second one.
        logoBitmap = docType == DocScanner.DocType.VOTER_ID ?
                getBitmapFromVectorDrawable(getContext(), R.drawable.voter_id_veri5digital_logo) :
                getBitmapFromVectorDrawable(getContext(), R.drawable.doc_veri5digital_logo);

        layoutBitmap = getBitmapFromLayout(watermarkDataLayout);

        // On the back of a VOTER_ID the logo row sits on the bottom edge of the document;
        // otherwise it sits half a logo height from the top. With a document height of 1000 and a
        // logo height of 80, that gives y 920 or y 40. docSide is compared only for VOTER_ID,
        // where a null docSide would throw.
        int logoStackY = (docType == DocScanner.DocType.VOTER_ID && docSide.equals("back")) ?
                docBitmap.getHeight() - logoBitmap.getHeight() :
                logoBitmap.getHeight() / 2;

        // The output is the document plus a strip below it as tall as the rendered data layout.
        // The width stays the document's, so anything drawn past it is clipped.
        watermarkedBitmap = Bitmap.createBitmap(docBitmap.getWidth(),
                docBitmap.getHeight() + layoutBitmap.getHeight(),
                docBitmap.getConfig());
        Canvas comboImage = new Canvas(watermarkedBitmap);
        comboImage.drawBitmap(docBitmap, 0f, 0f, null);
        comboImage.drawBitmap(logoBitmap, 0f, logoStackY, null);
        // Eight logos, including the one above, are spaced 1.1 logo widths apart using integer
        // arithmetic. A logo width of 100 gives x = 0, 110, 220 and so on up to 770. Logos beyond
        // the document width are clipped.
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 11 / 10, logoStackY, null);
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 22 / 10, logoStackY, null);
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 33 / 10, logoStackY, null);
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 44 / 10, logoStackY, null);
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 55 / 10, logoStackY, null);
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 66 / 10, logoStackY, null);
        comboImage.drawBitmap(logoBitmap, logoBitmap.getWidth() * 77 / 10, logoStackY, null);
        // One more logo sits in the lower strip at 95% of the free width, half a logo height below
        // the document. A 1000 px document with a 100 px logo gives x = 900 * 19 / 20 = 855.
        comboImage.drawBitmap(logoBitmap, (docBitmap.getWidth() - logoBitmap.getWidth()) * 19 / 20,
                docBitmap.getHeight() + (logoBitmap.getHeight() / 2), null);
        // The data layout is drawn 4 px in from the left, at the top of the strip.
        comboImage.drawBitmap(layoutBitmap, 4, docBitmap.getHeight(), null);
    }

    @Override
    public Bitmap getWatermarkedImage() {
        // Null until setWatermarkParam has run.
        return watermarkedBitmap;
    }

    @Override
    public String getLoc() {
        // Uses the same "lat, lng" format as the watermark text, or an empty string when there is
        // no fix.
        if (location != null) return location.getLatitude() + ", " + location.getLongitude();
        else return "";
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        // The bitmap takes the drawable's intrinsic size; a drawable without one reports -1, and
        // createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public Bitmap getBitmapFromLayout(View view) {
        // Only the child with id screen is rendered, not the whole view passed in, and the field
        // keeps a reference to it.
        screenLayout = view.findViewById(R.id.screen);

        screenLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the detached layout take its natural size, since no parent
        // constrains it.
        screenLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        screenLayout.layout(0, 0,
                screenLayout.getMeasuredWidth(),
                screenLayout.getMeasuredHeight());

        screenLayout.buildDrawingCache(true);
        screenLayout.setBackgroundColor(
                getResources().getColor(R.color.docPlmaBgColor));

        // The returned bitmap is the view's drawing cache, built by the call above.
        return screenLayout.getDrawingCache();
    }

    @Override
    public PermissionsView.PermissionStatus checkPermissions(String... permissions) {
        return activity.checkPermissions(permissions);
    }

    @Override
    public void askPermissions(PermissionsView.PermissionsResultListener listener, String... permissions) {
        activity.askPermissions(listener, permissions);
    }

    @Override
    public void onScanSuccess(OctusResult result) {
        // docScanner converts the scanner's raw result into the type the presenter handles.
        presenter.handleScanResult(docScanner.processResult(result));
    }

    @Override
    public void onScanFailure(String errorMsg) {
        // Failures go through the same presenter path as successes, using the message overload of
        // processResult.
        presenter.handleScanResult(docScanner.processResult(errorMsg));
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports activity results as not handled by this fragment.
        return false;
    }

    @FragmentScope
    @Component(dependencies = {SdkComponent.class}, modules = {DocFragmentModule.class})
    interface DocFragmentComponent extends FragmentComponent<DocFragment> {
    }

    @Module
    public static abstract class DocFragmentModule {

        /**
         * Makes the presenter interface resolve to DocScanPresenterImpl.
         */
        @Binds
        public abstract DocScanContract.ScanPresenter bindPresenter(
                DocScanContract.DocScanPresenterImpl presenterImpl);
    }
}
