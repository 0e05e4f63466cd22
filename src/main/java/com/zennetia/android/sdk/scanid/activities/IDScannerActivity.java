/*
 * Runs a full-screen camera scan of an identity document and sends the outcome back through a
 * ResultReceiver taken from the launching intent. onCreate reads the settings, fills in defaults,
 * applies the locale and validates the licence. It then either plays an instruction screen or goes
 * straight to initScanScreen, which picks the on-screen fragment, builds the per-side scan option
 * list, prepares OCR data and starts the camera through createCameraSource and startCameraSource.
 * Public methods such as pageScanningDone, done and the text setters update the UI from any thread
 * through runOnUiThread. java.util.Timer tasks enforce the time limits through timeoutTaskMethod
 * and scanTimeOut. Results go back as code 1001 with SCANNED_DATA or code 1002 with ERROR_CODE,
 * after which the activity finishes.
 */
package com.zennetia.android.sdk.scanid.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.renderscript.RenderScript;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.zennetia.android.sdk.scanid.Licence.SDKLicence;
import com.zennetia.android.sdk.scanid.Licence.LicenceValidator;
import com.zennetia.android.sdk.scanid.R;
import com.zennetia.android.sdk.scanid.fragments.CqlScanInfoFragment;
import com.zennetia.android.sdk.scanid.fragments.ScanInfoBackFragment;
import com.zennetia.android.sdk.scanid.fragments.ScanInfoForm16Fragment;
import com.zennetia.android.sdk.scanid.fragments.ScanInfoFrontFragment;
import com.zennetia.android.sdk.scanid.fragments.QrScanFragment;
import com.zennetia.android.sdk.scanid.camera.Camera2Source;
import com.zennetia.android.sdk.scanid.camera.CameraSource;
import com.zennetia.android.sdk.scanid.camera.CameraSourcePreview;
import com.zennetia.android.sdk.scanid.camera.GraphicOverlay.Graphic;
import com.zennetia.android.sdk.scanid.camera.GraphicOverlay;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.settings.OctusConfig;
import com.zennetia.android.sdk.scanid.support.RipplePulseLayout;
import com.zennetia.android.sdk.scanid.support.ScanOption;
import com.zennetia.android.sdk.scanid.support.ScanOptionsFactory;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.LocaleHelper;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.zennetia.android.sdk.transactionsdk.SDKTransactionCallback;
import com.zennetia.android.sdk.transactionsdk.SDKTransactionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Implements SensorEventListener so the orientation sensor registered in onResume feeds pitch and
 * roll into mPitch and mRoll; the listener is unregistered again in onPause.
 */
public class IDScannerActivity extends AppCompatActivity implements SensorEventListener {

    public static final int PREVIEW_HEIGHT = 1080;
    /**
     * Intent extra key read in onRequestPermissionsResult to choose continuous-picture autofocus
     * after a permission grant; when the extra is absent it counts as true.
     */
    public static final String AutoFocus = "AutoFocus";
    public static final int PREVIEW_WIDTH = 1920;

    /**
     * Static, so the values are shared by every instance and readable without a reference to the
     * activity; initScanScreen resets both to zero each time it runs.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Latest device pitch and roll in degrees, written by onSensorChanged; they stay zero when the
     * orientation setting is ALL_ANGLES.
     */
    public static float mPitch, mRoll;
    private static final String TAG = IDScannerActivity.class.getSimpleName();
    /**
     * Request code passed to the Play services error dialog that startCameraSource shows when the
     * availability check fails.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Request code for the camera permission; onRequestPermissionsResult hands any other request
     * code to the superclass.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    // For changing guideline dimensions
    final static float g1_default = 0.28f;
    final static float g2_default = 0.58f;
    final static float g3_default = 0.08f;
    final static float g4_default = 0.92f;
    /**
     * Each guideline set holds four fractions of the parent layout: g1 and g2 take the first two,
     * g3 and g4 the last two, as applied by the timer task in initScanScreen. The vertical set is
     * used for VID documents from IN, where only g2, g3 and g4 are moved.
     */
    final static float g1_vertical = 0.22f;
    final static float g2_vertical = 0.82f;
    final static float g3_vertical = 0.15f;
    final static float g4_vertical = 0.85f;
    /**
     * CQL set; animateGDForCQL starts from g1_cql and g2_cql and narrows each by 0.15, ending at
     * 0.20 and 0.80.
     */
    final static float g1_cql = 0.05f;
    final static float g2_cql = 0.95f;
    final static float g3_cql = 0.15f;
    final static float g4_cql = 0.85f;
    final static float g1_a4 = 0.18f;
    final static float g2_a4 = 0.82f;
    final static float g3_a4 = 0.1f;
    final static float g4_a4 = 0.9f;
    /**
     * QR set, applied when the subtype is QR_CODE; on tablets g3 and g4 are computed from the
     * screen size instead of taken from g3_qr and g4_qr.
     */
    final static float g1_qr = 0.32f;
    final static float g2_qr = 0.68f;
    final static float g3_qr = 0.12f;
    final static float g4_qr = 0.88f;
    /**
     * Chosen in onCreate from the SDK level (LOLLIPOP and newer). createCameraSource clears it
     * when the Camera2 source reports no support, after which the legacy Camera API path is used
     * everywhere, including flash control.
     */
    private boolean useCamera2 = false;
    /**
     * Set by onPause; onResume rebuilds or restarts the camera only when it is true, so the first
     * resume after creation does not start the camera a second time.
     */
    private boolean wasActivityResumed = false;
    /**
     * Copied from the settings in onCreate; true routes the user through showInstructionsScreen
     * before initScanScreen.
     */
    public boolean showInstructions = false;
    private boolean autoFocus;
    private boolean isTablet = false;
    /**
     * Tracks the torch so the flash button can toggle it; turnOnFlash and turnOffFlash act only
     * when the state actually changes.
     */
    private boolean isFlashOn;
    /**
     * datapath is the OCR data directory under the app's files, and language is the trained-data
     * name. Both are set in initScanScreen before checkFile runs and before the detector is built
     * from them.
     */
    private String datapath = "", language = "";
    /**
     * Utility.Status YES or NO as a string, derived in onCreate from the masking setting and
     * passed to the detector constructor.
     */
    private String aadhaarNoMaskedStatus;
    private CameraSourcePreview cameraSourcePreview;
    private GraphicOverlay<Graphic> mGraphicOverlay;
    private IdDocumentDetector idDetector;
    private CameraSource mCameraSource;
    private Camera2Source mCamera2Source;
    private View scannerLayout, scannerBar;
    private ImageView flashLightView;
    private ObjectAnimator smoothAnimation, animator;
    private ProgressBar mHorizontalProgressBar, mScanCompleteProgressBar;
    private TextView mSuccessScanTv;
    private CountDownTimer mProgressBarCountdownTimer;
    /**
     * defaultTimer limits one-entry specifications, doubleSideTimer limits two-entry ones and the
     * second side, and guidelineTimer runs the one-off layout task. done and clearMemReferences
     * destroy all three.
     */
    private Timer defaultTimer, doubleSideTimer, guidelineTimer;
    /**
     * Layout guidelines bounding the scan frame; they are looked up in initScanScreen and
     * repositioned through changeGuidelinePercentage.
     */
    private Guideline g1, g2, g3, g4;
    private OctusConfig octusConfig;
    private String licenceKey, pkgID;
    /**
     * Licence returned by LicenceValidator when validation gives status 1; done and scanTimeOut
     * read it to decide whether to report a transaction. It stays null on any other status.
     */
    private SDKLicence sdkLicence;
    private boolean isOrientationFlat, isAadhaarNumberMasked, isDataPointALL;
    private Utility.Side idSide;
    private Document idType;
    private Utility.SubType idSubType;
    private Country idCountry;
    private Utility.Orientation idOrientation;
    /**
     * One ScanOption per document side to scan, built in initScanScreen. Its size selects the
     * timer in startScanTimer and ends the scan in pageScanningDone.
     */
    private List<ScanOption> idSpecifications;
    /**
     * Receiver taken from the CALLBACK extra; code 1001 carries the parcelled result under
     * SCANNED_DATA and code 1002 carries an ERROR_CODE string.
     */
    private ResultReceiver resultReceiver;
    private int currentSide = 0;
    private RenderScript rs;
    private FloatingActionButton mScanActionBtn;
    private RipplePulseLayout mRipplePulseLayout;
    private Utility.Language defaultLang;
    private Utility.Alert finalNotificationMethod;
    private Utility.DataPoints documentDataPointType;
    /**
     * AUTO starts scanning and its timer right away. MANUAL waits for the action button, both in
     * initScanScreen and again for the second side in pageScanningDone.
     */
    private Utility.ScanMode scanMode;
    private boolean timeout;
    private CqlScanInfoFragment cqlFragment;
    private FrameLayout mScannerPrimaryUIView;
    private ScanInfoFrontFragment frontFragment;
    private ScanInfoBackFragment backFragment;
    private QrScanFragment qrFragment;
    /**
     * Drives the CQL guideline animation; it is kept as a field so clearMemReferences can cancel
     * it.
     */
    private ValueAnimator gdDimenValuesAnimator;
    private ScanInfoForm16Fragment cardForm16Fragment;
    private SensorManager mSensorManager;
    private SoundPool mSoundPool;
    /**
     * Id returned by SoundPool.load for the beep; soundNotification plays it only when it is not
     * -1.
     */
    private int mSoundId;
    private int mSoundResourceId = -1;
    /**
     * Created only after a successful licence check; setLogReport joins it into the result.
     */
    private List<Integer> frameStatusLog;
    private Typeface typefaceRegular, typefaceSemibold, typefaceBold;
    /**
     * Scan time limits in milliseconds, 20 seconds each at the start. nextPageScanning raises
     * duplexTimerDelay to 23 seconds, and the manual second-side path raises it to 30 seconds.
     */
    private int simplexTimerDelay = 20 * 1000, duplexTimerDelay = 20 * 1000;
    private String scanWithFlash;

    /**
     * Masks the size bits of screenLayout and compares them with LARGE, so LARGE and XLARGE
     * screens count as tablets and NORMAL and SMALL do not. The result switches guideline layouts
     * to values computed from the screen size.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Makes sure the trained-data file exists under datapath/tessdata. If the directory did not
     * exist and mkdirs succeeded, the asset is copied at once. Whenever the directory exists, the
     * asset is copied again only if the file is still missing, so a normal first run copies once.
     * If mkdirs fails, the existence check is false and nothing is copied.
     */
    private void checkFile(File dir) {
        if (!dir.exists() && dir.mkdirs()) {
            copyFiles();
        }
        if (dir.exists()) {
            String datafilepath = datapath + "/tessdata/" + language + ".traineddata";
            File datafile = new File(datafilepath);
            if (!datafile.exists()) {
                copyFiles();
            }
        }
        new StringBuilder().append("TESSTWO: ").append(dir.getAbsolutePath());
    }

    /**
     * Converts density-independent pixels using the factor densityDpi/160. At 480 dpi the factor
     * is 3, so the 110 dp slide of the instruction image becomes 330 px.
     */
    private float convertDpToPixel(float dp) {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Cancels pending tasks and purges the queue. A cancelled Timer cannot schedule again, which
     * is why every rescheduling site creates a new Timer.
     */
    private void destroyTimers(Timer timer) {
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Shows the scan bar and defers the animation to the next global layout, when scannerLayout
     * has a real height. The listener removes itself so it runs once. It then moves the bar
     * between 10% and 90% of that height, down and back forever, taking 1200 ms per sweep: for a
     * 1000 px layout the bar travels from 100 to 900 px and back.
     */
    public void startScanbarAnimator() {
        scannerBar.setVisibility(View.VISIBLE);


        scannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        new StringBuilder().append("startScanbarAnimator: ").append(scannerLayout.getTop()).append(", ").append(scannerLayout.getHeight()).append(", ").append(scannerLayout.getBottom()).append(", ").append(scannerLayout.getTranslationY());
                        scannerBar.setTranslationY((float) (scannerLayout.getHeight() * 0.10));
                        // removeGlobalOnLayoutListener is the name used below JELLY_BEAN. Both
                        // calls detach this listener so later layouts do not restart the
                        // animation.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            scannerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            scannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Any earlier animator is cancelled before the new one replaces it, so two
                        // sweeps never drive the bar at once.
                        if (animator != null) {
                            animator.cancel();
                        }
                        animator = null;

                        float top = (float) (scannerLayout.getHeight() * 0.10);
                        float bottom = (float) (scannerLayout.getHeight() * 0.90);

                        animator = ObjectAnimator.ofFloat(
                                scannerBar,
                                "translationY",
                                top,
                                bottom
                        );
                        animator.setRepeatMode(ValueAnimator.REVERSE);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(1200);
                        animator.start();
                    }
                });

    }

    /**
     * Hides the bar and returns it to the layout's top on the UI thread, then cancels the
     * animator. Callers such as pageScanningDone pair it with startScanbarAnimator to restart the
     * sweep from a known state. Nothing happens while scannerBar is null, which is the case before
     * initScanScreen and after clearMemReferences.
     */
    public void stopScanbarAnimator() {
        new StringBuilder().append("stopScanbarAnimator:").append(animator).append(" ").append(scannerBar);

        if (scannerBar != null) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            scannerBar.setVisibility(View.GONE);
                            scannerBar.setTranslationY(scannerLayout.getTop());
                        }
                    });

            if (animator != null) {
                animator.cancel();
            }
        }

    }

    /**
     * Pre-Lollipop SoundPool with one stream on the music stream; initScanScreen uses it only
     * below LOLLIPOP.
     */
    private SoundPool createOldSoundPool() {

        SoundPool soundPool = null;
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        return soundPool;

    }

    /**
     * Plays the beep once at full volume on both channels, with priority 1, no loop and normal
     * rate. It stays silent until initScanScreen has created the pool.
     */
    private void soundNotification() {

        if (mSoundPool != null && mSoundId != -1) {

            new StringBuilder().append("soundNotification: ").append(mSoundPool).append(" ").append(mSoundId);
            mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
        }

    }

    /**
     * Reports a failed or abandoned scan with result code 1002 and the given ERROR_CODE, then
     * finishes. The codes come from this class: 801 from the scan timers, 802 for no scan
     * specification, 803 for a denied camera permission, 804 from the back key, 805 and 806 from
     * licence checks, and 813 from the manual second-side wait. Only 801 with a transactional
     * licence first reports the attempt to the transaction service; every other case sends the
     * result directly on the UI thread.
     */
    public void scanTimeOut(final String errorcode) {

        // Country, document type, subtype and side joined by '|'. It is upper-cased before sending
        // and, for code 801, gets '|TIMEOUT' appended.
        String mszIdTypeSideString = idCountry.toString() + "|" + idType.toString() + "|" + idSubType + "|" + idSide;
        String toadd = "";

        if (errorcode.equals("801")) {
            toadd = "|TIMEOUT";
        }
        // getTransactional() equal to 1 marks a licence whose scans are reported. The return below
        // skips the direct path, so only the callback sends the result.
        if (sdkLicence != null && sdkLicence.getTransactional() == 1 && errorcode.equals("801")) {
            SDKTransactionManager activateSDK = new SDKTransactionManager(sdkLicence.getApiBaseURL(), sdkLicence.getApiKey(), sdkLicence.getApiSec());
            activateSDK.sendTransactionInfo(sdkLicence.getAppId(), "OCTUS", mszIdTypeSideString.toUpperCase() + toadd, new SDKTransactionCallback() {
                @Override
                public void onSuccess() {
                    // On success the result goes out only when a receiver exists; without one the
                    // activity just finishes and the caller is not told.
                    if (resultReceiver != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("ERROR_CODE", errorcode);
                                resultReceiver.send(1002, bundle);
                                finish();
                            }
                        });

                        finish();
                    }
                }

                @Override
                public void onFailure(int code, String errMsg) {
                    new StringBuilder().append("onFailure: code ").append(code).append(" msg ").append(errMsg);

                    // This branch is entered only for code 801, so the caller receives 801 here
                    // and the server's failure code is not passed on.
                    final String toBeReportedErrorCode = String.valueOf(code);
                    final String toCallBackReportedErrorCode;
                    if (errorcode.equals("801")) {
                        toCallBackReportedErrorCode = "801";
                    } else {
                        toCallBackReportedErrorCode = toBeReportedErrorCode;
                    }
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ERROR_CODE", toCallBackReportedErrorCode);
                                    resultReceiver.send(1002, bundle);
                                    finish();
                                }
                            });


                }
            });
            return;
        }

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("ERROR_CODE", errorcode);
                        resultReceiver.send(1002, bundle);
                        finish();
                    }
                });


    }

    /**
     * Completes a scan with result code 1001 and the parcelled OctusResult; a from value of
     * 'timeout' gives a short vibration instead of the configured alert. With a transactional
     * licence it stops all timers, shows the completion spinner and text, and reports the scan.
     * Only after the report answers does it wait one second and send either 1001 or 1002 with the
     * server's code. Otherwise it sends 1001 at once. It reads sdkLicence directly, so it relies
     * on a successful licence check having run first.
     */
    public void done(final OctusResult result, String from) {

        new StringBuilder().append("done: Licence: parameters: ").append(sdkLicence);
        if (sdkLicence.getTransactional() == 1) {

            new StringBuilder().append("Parse: Done ").append(result.toString()).append(" from: ").append(from);

            if (from.equals("timeout")) {
                shakeIt();
            } else {
                notificationAlert(finalNotificationMethod);
            }

            // The timers are destroyed before the network report, so no time-limit task can fire
            // scanTimeOut while the result is being reported.
            if (defaultTimer != null) {
                destroyTimers(defaultTimer);
            }
            if (doubleSideTimer != null) {
                destroyTimers(doubleSideTimer);
            }
            if (guidelineTimer != null) {
                destroyTimers(guidelineTimer);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopScanbarAnimator();
                    mHorizontalProgressBar.setVisibility(View.GONE);
                    mScanCompleteProgressBar.setVisibility(View.VISIBLE);
                    mSuccessScanTv.setVisibility(View.VISIBLE);
                }
            });
            String mszIdTypeSideString = idCountry.toString() + "|" + idType.toString() + "|" + idSubType + "|" + idSide;
            SDKTransactionManager activateSDK = new SDKTransactionManager(sdkLicence.getApiBaseURL(), sdkLicence.getApiKey(), sdkLicence.getApiSec());
            activateSDK.sendTransactionInfo(sdkLicence.getAppId(), "OCTUS", mszIdTypeSideString.toUpperCase(), new SDKTransactionCallback() {
                @Override
                public void onSuccess() {
                    if (resultReceiver != null) {
                        // The one-second delay keeps the completion message on screen before the
                        // activity closes.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                mScanCompleteProgressBar.setVisibility(View.GONE);
                                                mSuccessScanTv.setVisibility(View.GONE);
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("SCANNED_DATA", result);
                                                resultReceiver.send(1001, bundle);
                                                finish();
                                            }
                                        });
                            }
                        }, 1000);

                    }

                }

                @Override
                public void onFailure(final int code, String errMsg) {
                    new StringBuilder().append("onFailure: code ").append(code).append(" msg ").append(errMsg);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mScanCompleteProgressBar.setVisibility(View.GONE);
                                            mSuccessScanTv.setVisibility(View.GONE);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ERROR_CODE", String.valueOf(code));
                                            resultReceiver.send(1002, bundle);
                                            finish();
                                        }
                                    });
                        }
                    }, 1000);


                }
            });
            return;
        }

        // Non-transactional path: no timers are cancelled here. The result is posted to the UI
        // thread and finish is called from the current thread straight away.
        new StringBuilder().append("Parse: Done ").append(result.toString()).append(" from: ").append(from);
        if (from.equals("timeout")) {
            shakeIt();
        } else {
            notificationAlert(finalNotificationMethod);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopScanbarAnimator();
                Bundle bundle = new Bundle();
                bundle.putParcelable("SCANNED_DATA", result);
                resultReceiver.send(1001, bundle);
            }
        });
        finish();
    }

    /**
     * Advances a multi-side scan after a side finishes, running on the UI thread after the
     * configured alert. After the first of two or more sides it flips to the back fragment. In
     * AUTO mode scanning then resumes through nextPageScanning; in MANUAL mode it waits for the
     * action button under a 30-second limit that ends with code 813. Once the count reaches the
     * size of idSpecifications it shows a Timeout snackbar and, one second later, calls done with
     * the detector's result if there is one.
     */
    public void pageScanningDone(int successfulScannedSide, int totalSides, Document idType) {

        new StringBuilder().append("Parse: PageScanningDone :").append(successfulScannedSide).append(" S: ").append(totalSides);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificationAlert(finalNotificationMethod);
                // Example with a two-entry list: successfulScannedSide 1 and totalSides 2 take
                // this branch, and a later call with 2 meets the size test below.
                if (successfulScannedSide == 1 && totalSides > 1) {
                    flipCard(idType);
                    if (scanMode == Utility.ScanMode.MANUAL) {
                        final int timeoutid = 813;
                        final TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {

                                timeoutTaskMethod(timeoutid + "");
                            }
                        };
                        // The manual wait for the second side replaces whatever doubleSideTimer
                        // had scheduled. The old timer is cancelled first because a cancelled
                        // Timer cannot take new tasks.
                        duplexTimerDelay = 30 * 1000;
                        doubleSideTimer.cancel();
                        doubleSideTimer = new Timer();
                        doubleSideTimer.schedule(timerTask, duplexTimerDelay);
                        stopScanbarAnimator();
                        mHorizontalProgressBar.setVisibility(View.GONE);
                        mScanActionBtn.show();
                        mRipplePulseLayout.setVisibility(View.VISIBLE);
                        mScanActionBtn.setEnabled(true);
                        // Pressing the button clears the back-side error text and swaps the button
                        // for the progress bar. It then restarts the scan bar, and
                        // nextPageScanning starts the next side's timer and unpauses scanning.
                        mScanActionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                mScanActionBtn.setEnabled(false);
                                                setIdErrorBack("");
                                                mRipplePulseLayout.setVisibility(View.GONE);
                                                mScanActionBtn.hide();
                                                mHorizontalProgressBar.setVisibility(View.VISIBLE);
                                                stopScanbarAnimator();
                                                startScanbarAnimator();

                                            }
                                        });
                                nextPageScanning();

                            }
                        });
                    } else {
                        nextPageScanning();

                    }
                } else if (successfulScannedSide >= idSpecifications.size()) {
                    // Reached once every listed side has been processed. done gets the source
                    // 'timeout', so it vibrates instead of using the configured alert; the call is
                    // skipped when the detector holds no result.
                    logFrameStatus(Utility.LOG_STATUS_TIMEOUT);
                    stopScanbarAnimator();
                    invokeCustomSnackBar("Timeout");
                    TimerTask doneTimer;
                    doneTimer = new TimerTask() {
                        @Override
                        public void run() {
                            if (idDetector != null && idDetector.result != null) {
                                OctusResult idResult = idDetector.result;
                                done(idResult, "timeout");
                            }

                        }
                    };
                    Timer doneScannerTimer = new Timer();
                    doneScannerTimer.schedule(doneTimer, 1000);
                }
            }
        });
    }

    /**
     * Animates the CQL frame inward over 600 ms once a CQL fragment exists. g1 and g2 start at
     * 0.05 and 0.95 and close by 0.15 each. g3 and g4 close by 0.18 each, starting either from the
     * CQL values (0.15 to 0.33 and 0.85 to 0.67) or, on tablets, from values computed from the
     * screen. The scan bar is stopped before the animation starts.
     */
    public void animateGDForCQL() {
        if (cqlFragment != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            changeGuidelinePercentage(g1, g1_cql);
            changeGuidelinePercentage(g2, g2_cql);

            // Tablet start points centre a band whose width is 0.9 × 0.43 of the screen height. At
            // 1600 px tall and 2560 px wide this is 619.2 px, or 0.242 of the width, so g3 starts
            // at 0.379 and g4 at 0.621.
            float heightppx = (height * 0.9f * 0.43f);
            float profilegd = heightppx / width;
            float gd3perct = (1 - profilegd) / 2;
            float gd4perct = profilegd + gd3perct;
            gdDimenValuesAnimator = ValueAnimator.ofFloat(0, 1);
            gdDimenValuesAnimator.setDuration(600)
                    .setInterpolator(new FastOutSlowInInterpolator());
            final float finalGd3perct = gd3perct;
            final float finalGd4perct = gd4perct;
            gdDimenValuesAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            changeGuidelinePercentage(g1, (g1_cql + (float) animation.getAnimatedValue() * 0.15f));
                            changeGuidelinePercentage(g2, (g2_cql - (float) animation.getAnimatedValue() * 0.15f));
                            if (isTablet) {
                                changeGuidelinePercentage(g3, (finalGd3perct + (float) animation.getAnimatedValue() * 0.18f));
                                changeGuidelinePercentage(g4, (finalGd4perct - (float) animation.getAnimatedValue() * 0.18f));
                            } else {
                                changeGuidelinePercentage(g3, (g3_cql + (float) animation.getAnimatedValue() * 0.18f));
                                changeGuidelinePercentage(g4, (g4_cql - (float) animation.getAnimatedValue() * 0.18f));
                            }
                        }
                    });
            stopScanbarAnimator();
            gdDimenValuesAnimator.start();

        }
    }

    /**
     * Asks for CAMERA with RC_HANDLE_CAMERA_PERM; the answer arrives in
     * onRequestPermissionsResult, which builds the camera or fails with 803.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions,
                RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Builds the camera source around a single IdDocumentDetector, creating the detector only on
     * the first call so that later calls, such as from onResume, keep its state. With Camera2
     * enabled it configures focus, flash, preview size and a frame processor, and starts the
     * source if it is supported. If it is not supported, the method clears useCamera2 and falls
     * through to the legacy Camera path. That path sets focus, fps, facing and flash off, and uses
     * continuous-picture focus when autoFocus is true.
     */
    private void createCameraSource(boolean autoFocus, List<ScanOption> scanOps) {

        if (this.useCamera2) {
            idDetector = idDetector == null ? new IdDocumentDetector(this, scanOps, datapath, language, idType, idSubType, idCountry, useCamera2, aadhaarNoMaskedStatus, idSide, idOrientation, scanMode) : idDetector;
            Camera2Source.Builder builder = new Camera2Source.Builder(getApplicationContext(), idDetector);
            Camera2Source.initFocusMode(builder.cameraSource);
            Camera2Source.initFlashMode(builder.cameraSource);
            Camera2Source.initPreviewSize(builder.cameraSource);
            // The frame processor is this source's inner class bound to the builder's detector, so
            // each preview frame reaches idDetector.
            Camera2Source.setFrameProcessor(builder.cameraSource, builder.cameraSource.new FrameProcessor(builder.detector));
            mCamera2Source = builder.cameraSource;
            if (mCamera2Source.isCamera2Supported()) {
                startCameraSource();
                return;

            } else {
                // Fall back to the legacy camera API.
                useCamera2 = false;
                // With the source cleared and useCamera2 false, startCameraSource and switchFlash
                // take the legacy branch from here on.
                mCamera2Source = null;
            }
        }

        // When the Camera2 branch already built the detector before falling back, this line reuses
        // that detector unchanged.
        idDetector = idDetector == null ? new IdDocumentDetector(this, scanOps, datapath, language, idType, idSubType, idCountry, useCamera2, aadhaarNoMaskedStatus, idSide, idOrientation, scanMode) : idDetector;

        CameraSource.Builder builder = new CameraSource.Builder(this, idDetector);
        CameraSource cameraSource = builder.cameraSource;
        CameraSource.initFocusMode(cameraSource);
        CameraSource.initRequestedFps(cameraSource);
        CameraSource.initFacing(cameraSource);
        CameraSource.initFlashMode(cameraSource);
        CameraSource.setFlashMode(cameraSource, Camera.Parameters.FLASH_MODE_OFF);

        // A null focus mode is passed when autoFocus is false.
        CameraSource.setFocusMode(cameraSource, autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        CameraSource.setFrameProcessor(cameraSource, cameraSource.new FrameProcessor(builder.detector));
        mCameraSource = cameraSource;

        startCameraSource();
    }

    /**
     * Starts the preview with whichever source is active. When Play services are missing or
     * outdated it shows the error dialog but still tries to start the camera. If the preview fails
     * with an IOException, the source is released and set to null.
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (useCamera2) {
            if (mCamera2Source != null) {
                try {
                    // The two start overloads take their arguments in different orders: Camera2
                    // source, overlay, type for one, and legacy source, type, overlay for the
                    // other.
                    cameraSourcePreview.start(mCamera2Source, mGraphicOverlay, idType, this);
                } catch (IOException e) {
                    mCamera2Source.release();
                    mCamera2Source = null;
                }
            }
        } else {
            if (mCameraSource != null) {
                try {
                    cameraSourcePreview.start(mCameraSource, idType, mGraphicOverlay, this);
                } catch (IOException e) {
                    e.printStackTrace();
                    e.getMessage();
                    mCameraSource.release();
                    mCameraSource = null;
                }
            }
        }
    }

    /**
     * Runs on the UI thread when a scan timer fires. With the ALL data-point setting a timeout
     * ends the scan through scanTimeOut; with ANY it calls the detector's advancePage instead and
     * the activity stays open.
     */
    private void timeoutTaskMethod(final String errorcode) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if (documentDataPointType == Utility.DataPoints.ALL) {
                            scanTimeOut(errorcode);
                        } else {
                            idDetector.advancePage();

                        }


                    }
                });
    }

    /**
     * Starts the timing for the second side. It resets the progress bar, schedules a
     * doubleSideTimer that ends with code 801, and restarts the countdown bar with the same
     * length. In AUTO mode IdDocumentDetector.scanPaused is cleared after 3 seconds; in MANUAL
     * mode it is cleared at once because the button press already started this side.
     */
    private void nextPageScanning() {
        final int timeoutid = 801;
        final TimerTask doubleSideTimerTask = new TimerTask() {
            @Override
            public void run() {
                timeoutTaskMethod(timeoutid + "");
            }
        };
        if (mProgressBarCountdownTimer != null) {
            mProgressBarCountdownTimer.cancel();
        }
        // Ending smoothAnimation and zeroing the bar before the new countdown keeps the previous
        // side's animation from writing over the new progress.
        mHorizontalProgressBar.setProgress(0);
        if (smoothAnimation != null) {
            smoothAnimation.end();
        }
        // 20 seconds plus the 3-second AUTO pause gives 23000 ms, so the pause does not eat into
        // the scan time.
        duplexTimerDelay = 20 * 1000 + 3 * 1000;
        // doubleSideTimer must exist at this point; startScanTimer creates it for two-entry
        // specifications, which are the only ones that reach a second side.
        doubleSideTimer.cancel();
        doubleSideTimer = new Timer();
        doubleSideTimer.schedule(doubleSideTimerTask, duplexTimerDelay);
        setProgressBarTimer(duplexTimerDelay);

        if (scanMode == Utility.ScanMode.AUTO) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    IdDocumentDetector.scanPaused = false;
                }
            }, 3000);
        } else {
            IdDocumentDetector.scanPaused = false;

        }
    }

    /**
     * Shows a long snackbar anchored to scannerLayout with centred text, using text alignment from
     * JELLY_BEAN_MR1 and gravity on older versions. It does nothing before initScanScreen sets
     * scannerLayout or after clearMemReferences clears it.
     */
    private void invokeCustomSnackBar(String message) {
        if (scannerLayout != null) {
            Snackbar snackbar = Snackbar.make(scannerLayout, message, Snackbar.LENGTH_LONG);
            TextView snackbarTextView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                snackbarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                snackbarTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();
        }
    }

    /**
     * Reads namedb.csv from the assets with a single header name NAME, case-insensitive header
     * matching and trimmed values. It returns the first column of every record the parser yields.
     */
    private List<String> loadNameDBCsv() throws IOException {
        List<String> names = new ArrayList<>();
        InputStream instream = getAssets().open("namedb.csv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
        for (CSVRecord record : new CSVParser(reader,
                CSVFormat.DEFAULT.withHeader("NAME").withIgnoreHeaderCase().withTrim())) {
            names.add(record.get(0));
        }
        return names;
    }


    /**
     * Moves a ConstraintLayout guideline to a fraction of its parent, between 0 and 1; setting the
     * layout params again triggers the relayout. Null guidelines are ignored, which covers calls
     * after clearMemReferences. It must run on the UI thread, which is why the timer task in
     * initScanScreen posts through runOnUiThread.
     */
    public void changeGuidelinePercentage(Guideline guideline, float guidePercent) {
        if (guideline != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            layoutParams.guidePercent = guidePercent;
            guideline.setLayoutParams(layoutParams);
        }
    }

    /**
     * Turns the card to its back side once. The first call shows a new ScanInfoBackFragment in
     * fragment_container on the back stack and sets mShowingBack. A later call pops the back stack
     * instead of creating another fragment.
     */
    private void flipCard(Document idType) {

        if (mShowingBack) {
            getFragmentManager().popBackStack();

            return;
        }

        mShowingBack = true;
        backFragment = ScanInfoBackFragment.newInstance(idType.toString(), scanMode.toString());

        // Flip to the back.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, backFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Every finish, including those from scanTimeOut and done, closes with a fade-in and fade-out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void logFrameStatus(int status) {
    }

    /**
     * Joins frameStatusLog into a comma-separated string, so [3, 5, 7] gives "3,5,7", and stores
     * it on the detector's result. Both frameStatusLog and idDetector.result must be non-null.
     */
    private void setLogReport() {
        StringBuilder buffer = new StringBuilder();
        String separator = "";

        for (Integer anArray : frameStatusLog) {
            buffer.append(separator).append(anArray);
            separator = ",";
        }
        idDetector.result.setFrameLog(buffer.toString());
    }

    /**
     * Vibrates for 80 ms: a one-shot VibrationEffect at default amplitude on Android O and later,
     * and the older duration call below that.
     */
    private void shakeIt() {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(80);
        }
    }

    /**
     * Maps the configured alert to vibration, sound, both or nothing, and any other value plays
     * the sound. Switching on the enum needs a non-null option, which onCreate ensures by
     * defaulting to SOUND.
     */
    private void notificationAlert(Utility.Alert option) {
        switch (option) {
            case VIBRATION:
                shakeIt();
                break;
            case SOUND:
                soundNotification();
                break;
            case SOUND_VIBRATION:
                shakeIt();
                soundNotification();
                break;
            case NONE:
                break;
            default:
                soundNotification();
                break;
        }
    }


    /**
     * Last step of onDestroy. It destroys the three timers, stops the progress countdown and both
     * value animators, then sets the view and guideline fields to null. changeGuidelinePercentage,
     * stopScanbarAnimator and invokeCustomSnackBar check for those nulls when called later.
     */
    private void clearMemReferences() {
        if (defaultTimer != null) {
            destroyTimers(defaultTimer);
        }
        if (doubleSideTimer != null) {
            destroyTimers(doubleSideTimer);
        }
        if (guidelineTimer != null) {
            destroyTimers(guidelineTimer);
        }
        if (mProgressBarCountdownTimer != null) {
            mProgressBarCountdownTimer.cancel();
            mProgressBarCountdownTimer = null;
        }
        if (smoothAnimation != null) {
            smoothAnimation.cancel();
            smoothAnimation = null;
        }
        if (gdDimenValuesAnimator != null) {
            gdDimenValuesAnimator.cancel();
            gdDimenValuesAnimator = null;
        }


        mGraphicOverlay = null;


        animator = null;
        scannerLayout = null;
        scannerBar = null;
        g1 = null;
        g2 = null;
        g3 = null;
        g4 = null;

    }

    /**
     * Turns the torch on only when it is off, then swaps the icon and records the new state so the
     * next click turns it off.
     */
    private void turnOnFlash(boolean isCamera2) {
        if (!isFlashOn) {
            switchFlash(true);

            flashLightView.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
            isFlashOn = true;
        }

    }

    /**
     * Mirror of turnOnFlash: acts only while the torch is on, then shows the off icon and clears
     * isFlashOn.
     */
    private void turnOffFlash(boolean isCamera2) {
        if (isFlashOn) {
            switchFlash(false);

            flashLightView.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
            isFlashOn = false;
        }

    }

    /**
     * Switches the torch on the UI thread. For Camera2 it sets FLASH_MODE to TORCH or OFF on the
     * preview request and reissues the repeating request, because the change only reaches frames
     * from requests built afterwards; failures are printed and the icon state stays as the caller
     * set it. For the legacy API it reads the camera parameters, changes the flash mode and writes
     * them back.
     */
    public void switchFlash(final boolean turnOn) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (useCamera2) {
                            if (turnOn) {
                                try {
                                    mCamera2Source.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                                    mCamera2Source.captureSession.setRepeatingRequest(mCamera2Source.previewRequestBuilder.build(), null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    mCamera2Source.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                                    mCamera2Source.captureSession.setRepeatingRequest(mCamera2Source.previewRequestBuilder.build(), null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Camera.Parameters parameters = turnOn ? mCameraSource.camera.getParameters() :
                                    mCameraSource.camera.getParameters();
                            parameters.setFlashMode(turnOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                            mCameraSource.camera.setParameters(parameters);
                        }
                    }
                });

    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    /**
     * Shows an instruction on cardForm16Fragment and fades its text in over 400 ms. It needs
     * cardForm16Fragment, which initScanScreen creates only for FRM16 documents.
     */
    public void updateInstructionForm16(String instruction, int index) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        cardForm16Fragment.instructionText.setText(instruction);
                        cardForm16Fragment.instructionLayout.setVisibility(View.VISIBLE);
                        cardForm16Fragment
                                .instructionText
                                .animate()
                                .alpha(1.0f)
                                .setDuration(400)
                                .setInterpolator(new AnticipateOvershootInterpolator());

                    }
                });
    }

    /**
     * Updates the front fragment's scan text on the UI thread; a null text leaves the current text
     * in place.
     */
    public void setScanTextForUI(final String text) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            frontFragment.scanText.setText(text);
                        }
                    }
                });
    }

    /**
     * Needs backFragment, which flipCard sets, or initScanScreen for back-only scans.
     */
    public void setIdTypeBackSide(final String text) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        backFragment.setIDType(text);
                    }
                });
    }

    public void setIdTypeFrontSide(final String text) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        frontFragment.setIdType(text);
                    }
                });
    }


    /**
     * The NullPointerException catch covers calls made when no front fragment was created, as with
     * back-only, CQL, FRM16 or QR scans; initScanScreen calls this in AUTO mode regardless of the
     * fragment.
     */
    public void setIdErrorFront(final String text) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            frontFragment.setErrorText(text);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Has no catch, unlike setIdErrorFront, so backFragment must exist; pageScanningDone calls it
     * only after flipCard.
     */
    public void setIdErrorBack(final String text) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        backFragment.setErrorText(text);

                    }
                });

    }


    /**
     * Needs qrFragment, which initScanScreen creates for the QR_CODE subtype.
     */
    public void setQrScanningText(final String text) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        qrFragment.setText(text);
                    }
                });
    }

    /**
     * True while the back fragment is shown; after recreation initScanScreen recomputes it from
     * the back stack count.
     */
    private boolean mShowingBack = false;

    /**
     * RenderScript context created in initScanScreen above LOLLIPOP and destroyed in onDestroy.
     */
    public void setRs(RenderScript rs) {
        this.rs = rs;
    }

    public RenderScript getRs() {
        return rs;
    }

    /**
     * Treats back as an interruption: the default back handling runs first, then scanTimeOut
     * reports code 804 and finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final int errorcode = 804;
        logFrameStatus(Utility.LOG_STATUS_SCAN_INTERRUPTED);
        scanTimeOut(errorcode + "");
    }

    /**
     * Drives the horizontal progress bar for a time limit in milliseconds, at one unit per 10 ms.
     * For 20000 ms the maximum is 2000, and each 10 ms tick sets the progress to 2000 minus the
     * remaining milliseconds divided by 10, so with 15000 ms left it shows 500. The bar is first
     * set full, and a 500 ms animation runs from the current value to the maximum as the countdown
     * starts.
     */
    private void setProgressBarTimer(int interval) {
        final int finalInterval = interval / 10;
        mHorizontalProgressBar.setMax(finalInterval);  //initialise the horizontal progress bar with full value of the interval
        mHorizontalProgressBar.setProgress(finalInterval);
        smoothAnimation = ObjectAnimator
                .ofInt(mHorizontalProgressBar, "progress", new int[]{mHorizontalProgressBar.getProgress(), mHorizontalProgressBar.getMax()});
        smoothAnimation.setDuration(500);
        smoothAnimation.setInterpolator(new AccelerateInterpolator());
        mProgressBarCountdownTimer = new CountDownTimer(interval, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                mHorizontalProgressBar.setProgress((int) (finalInterval - (millisUntilFinished / 10)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the bar is set to 100 and the start animation is ended
                // if it is still running.
                mHorizontalProgressBar.setProgress(100);
                if (smoothAnimation != null) {
                    smoothAnimation.end();
                }
            }
        };
        smoothAnimation.start();
        mProgressBarCountdownTimer.start();
    }

    /**
     * Copies the asset tessdata/<language>.traineddata to the same relative path under datapath in
     * 1 KB chunks. I/O errors are printed and the method returns, so callers see no failure.
     */
    private void copyFiles() {
        try {
            //location we want the file to be at
            String filepath = datapath + "/tessdata/" + language + ".traineddata";

            //get access to AssetManager
            AssetManager assetManager = getAssets();

            //open byte streams for reading/writing
            InputStream instream = assetManager.open("tessdata/" + language + ".traineddata");
            OutputStream outstream = new FileOutputStream(filepath);

            //copy the file to the location specified by filepath
            byte[] buffer = new byte[1024];
            int read;
            while ((read = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, read);
            }
            outstream.flush();
            outstream.close();
            instream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a title-less, full-screen window before setContentView, which requestWindowFeature
     * requires. It then reads the extras, fills defaults, applies the locale and validates the
     * licence; only status 1 continues to the instruction or scan screen.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_id_scanner);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);


        mScannerPrimaryUIView = findViewById(R.id.container);

        // Camera2 is tried from LOLLIPOP on; createCameraSource may still fall back to the legacy
        // API.
        useCamera2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        Typeface typefaceGothamBook = Typeface.createFromAsset(getAssets(), "fonts/Gotham_book_regular.otf");
        // The instruction texts get the regular typeface here; showInstructionsScreen replaces it
        // with semibold and bold typefaces when instructions are shown.
        TextView frontanimtext0 = findViewById(R.id.front_anim_text0);
        TextView frontanimtext1 = findViewById(R.id.front_anim_text1);
        TextView frontanimtext2 = findViewById(R.id.front_anim_text2);
        TextView frontanimtext3 = findViewById(R.id.front_anim_text3);
        TextView frontanimtext1pre = findViewById(R.id.front_anim_text1pre);
        TextView frontanimtext2pre = findViewById(R.id.front_anim_text2pre);
        TextView frontanimtext3pre = findViewById(R.id.front_anim_text3pre);
        frontanimtext0.setTypeface(typefaceGothamBook);
        frontanimtext1.setTypeface(typefaceGothamBook);
        frontanimtext2.setTypeface(typefaceGothamBook);
        frontanimtext3.setTypeface(typefaceGothamBook);
        frontanimtext1pre.setTypeface(typefaceGothamBook);
        frontanimtext2pre.setTypeface(typefaceGothamBook);
        frontanimtext3pre.setTypeface(typefaceGothamBook);

        Intent intent = getIntent();
        // getExtras() must be non-null and carry CALLBACK, SETTINGS and CLASS_REFERENCE; the
        // settings object supplies every later scan choice.
        resultReceiver = intent.getExtras().getParcelable("CALLBACK");
        octusConfig = intent.getExtras().getParcelable("SETTINGS");
        pkgID = intent.getExtras().getString("CLASS_REFERENCE");
        idType = octusConfig.getDocumentType();
        idCountry = octusConfig.getDocumentCountry();
        idSubType = octusConfig.getDocumentSubType();
        licenceKey = octusConfig.getLicenseKey();

        defaultLang = octusConfig.getLanguage();
        isOrientationFlat = octusConfig.isOrientationFlat();
        showInstructions = octusConfig.isShowInstruction();
        idSide = octusConfig.getDocumentSide();
        isAadhaarNumberMasked = octusConfig.isAadhaarNumberMasked();
        finalNotificationMethod = octusConfig.getScanAlertType();
        isDataPointALL = octusConfig.isDataPointsAll();
        scanMode = octusConfig.getScanMode();

        new StringBuilder().append("onCreate: idInfo: ").append(idType).append(" ").append(idSubType).append(" ").append(idCountry).append(" ").append(idSide).append(" ").append(scanMode).append(" ").append(isDataPointALL).append(" ").append(isOrientationFlat);
        isTablet = isTablet(getApplicationContext());
        aadhaarNoMaskedStatus = isAadhaarNumberMasked ? Utility.Status.YES.toString() : Utility.Status.NO.toString();

        // Defaults
        if (finalNotificationMethod == null) {
            // An unset alert becomes SOUND and an unset language becomes EN. An unset side becomes
            // FRONT for Document.PPT and FRONT_BACK for any other type.
            finalNotificationMethod = Utility.Alert.SOUND;
        }
        if (defaultLang == null) {
            defaultLang = Utility.Language.EN;
        }
        if (idSide == null) {
            idSide = idType == Document.PPT ? Utility.Side.FRONT : Utility.Side.FRONT_BACK;
        }
        // ALL makes a timeout end the scan in timeoutTaskMethod; ANY makes it advance a page
        // instead.
        documentDataPointType = isDataPointALL ? Utility.DataPoints.ALL : Utility.DataPoints.ANY;
        idOrientation = isOrientationFlat ? Utility.Orientation.FLAT_TO_SURFACE : Utility.Orientation.ALL_ANGLES;

        // Set language
        String langCode;
        // Maps the configured language to a locale code; any value outside the five listed uses
        // en.
        switch (defaultLang) {
            case EN:
                langCode = "en";
                break;
            case AR:
                langCode = "ar";
                break;
            case HI:
                langCode = "hi";
                break;
            case FR:
                langCode = "fr";
                break;
            case ES:
                langCode = "es";
                break;
            default:
                langCode = "en";
                break;
        }
        LocaleHelper.setLocale(this, langCode);
        // With no licence key neither screen is set up and no result is sent, so the activity
        // stays on its initial layout.
        if (licenceKey != null && ! licenceKey.isEmpty()) {

            String appPackage = this.getApplication().getPackageName();
            String actPackageFrul = pkgID;
            // The activity package is CLASS_REFERENCE without its last dot-separated part, so
            // com.example.app.MainActivity gives com.example.app. A name without a dot makes
            // lastIndexOf return -1, and substring then throws.
            String actPackage = actPackageFrul.substring(0, actPackageFrul.lastIndexOf("."));

            new StringBuilder().append("Licence: K: ").append(licenceKey);
            LicenceValidator licenceValidator = new LicenceValidator();
            int licenceStatus = licenceValidator.validate(licenceKey, appPackage, actPackage);

            // Status 1 keeps the licence and starts the frame log; status 2 fails with 805 and any
            // other value fails with 806.
            if (licenceStatus == 1) {
                sdkLicence = licenceValidator.licence;
                frameStatusLog = new ArrayList<>();
                if (showInstructions) {
                    showInstructionsScreen(savedInstanceState);
                } else {
                    initScanScreen(savedInstanceState);
                }

            } else if (licenceStatus == 2) {
                final int errorcode = 805;
                logFrameStatus(102);
                scanTimeOut(errorcode + "");
            } else {
                final int errorcode = 806;
                logFrameStatus(101);
                scanTimeOut(errorcode + "");
            }
        }

    }


    /**
     * Show instructions with animations
     */
    private void showInstructionsScreen(final Bundle savedInstanceState) {

        // Slides the instruction image, texts and next button in with start delays of 300 to 450
        // ms, while the scan UI sits at alpha 0. The next button slides everything out; the last
        // text's end action fades the instructions out and the scan UI in.
        final FrameLayout containerConstraintLayout = findViewById(R.id.container_instructions);
        ImageView frontanimImage = findViewById(R.id.front_anim_image1);

        TextView frontanimtext0 = findViewById(R.id.front_anim_text0);
        TextView frontanimtext1 = findViewById(R.id.front_anim_text1);
        TextView frontanimtext2 = findViewById(R.id.front_anim_text2);
        TextView frontanimtext3 = findViewById(R.id.front_anim_text3);

        typefaceSemibold = Typeface.createFromAsset(getAssets(), "fonts/GothamMedium.ttf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Gotham_bold_regular.ttf");
        frontanimtext0.setTypeface(typefaceBold);
        frontanimtext1.setTypeface(typefaceSemibold);
        frontanimtext2.setTypeface(typefaceSemibold);
        frontanimtext3.setTypeface(typefaceSemibold);
        Button frontanimtext1pre = findViewById(R.id.front_anim_text1pre);
        Button frontanimtext2pre = findViewById(R.id.front_anim_text2pre);
        Button frontanimtext3pre = findViewById(R.id.front_anim_text3pre);
        final ImageButton nextButton = findViewById(R.id.front_anim_next_btn);

        final AnticipateOvershootInterpolator mAccelerateDecelerateInterpolator = new AnticipateOvershootInterpolator();
        frontanimImage.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(110))
                .setDuration(600)
                .setStartDelay(350)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext0.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(100))
                .setDuration(600)
                .setStartDelay(300)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext1pre.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-100))
                .setDuration(600)
                .setStartDelay(350)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext2pre.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-100))
                .setDuration(600)
                .setStartDelay(400)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext3pre.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-100))
                .setDuration(600)
                .setStartDelay(450)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext1.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-100))
                .setDuration(600)
                .setStartDelay(350)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext2.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-100))
                .setDuration(600)
                .setStartDelay(400)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        frontanimtext3.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-100))
                .setDuration(600)
                .setStartDelay(450)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        nextButton.animate().alpha(1.0f)
                .translationYBy(convertDpToPixel(-200))
                .setDuration(700)
                .setStartDelay(450)
                .setInterpolator(mAccelerateDecelerateInterpolator);
        // Alpha 0 hides the scan UI while keeping its layout, so the later fade-in reveals it in
        // place.
        mScannerPrimaryUIView.setAlpha(0);
        containerConstraintLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.front_anim_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontanimImage.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(-200))
                        .setDuration(400)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext0.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(-200))
                        .setDuration(550)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext1pre.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(100))
                        .setDuration(550)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext2pre.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(150))
                        .setDuration(500)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext3pre.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(200))
                        .setDuration(450)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext1.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(100))
                        .setDuration(550)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext2.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(150))
                        .setDuration(500)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                nextButton.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(50))
                        .setDuration(500)
                        .setInterpolator(mAccelerateDecelerateInterpolator);
                frontanimtext3.animate().alpha(0.0f)
                        .translationYBy(convertDpToPixel(200))
                        .setDuration(450)
                        .setInterpolator(mAccelerateDecelerateInterpolator)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                containerConstraintLayout.animate().alpha(0).setDuration(200).setStartDelay(150).setInterpolator(new AccelerateInterpolator());
                                mScannerPrimaryUIView.animate().alpha(1).setDuration(500).setStartDelay(150).setInterpolator(new DecelerateInterpolator());
                            }
                        });
                // initScanScreen is called on the click itself, so the camera and timers start
                // while the exit animation is still running.
                initScanScreen(savedInstanceState);

            }
        });

    }

    /**
     * Prepares the scanning screen and starts the scan. In order, it binds views and fonts,
     * deletes files left in files/octus, and sets button and bar visibility by scan mode. It then
     * wires the flash toggle, schedules the guideline layout, picks the info fragment and builds
     * idSpecifications. Finally it ensures the OCR data, starts the camera if permission is held,
     * loads the beep and wires the manual scan button. Missing specifications end the scan with
     * 802 before any camera work.
     */
    private void initScanScreen(Bundle savedInstanceState) {
        scannerLayout = findViewById(R.id.scannerLayout);

        scannerBar = findViewById(R.id.scannerBar);
        flashLightView = findViewById(R.id.id_flash_on_off_view);
        mScanActionBtn = findViewById(R.id.scan_action_button);
        mHorizontalProgressBar = findViewById(R.id.id_horizontal_timer_progressbar);
        mScanCompleteProgressBar = findViewById(R.id.id_wait_progressbar);
        mSuccessScanTv = findViewById(R.id.id_scan_success_text);
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Gotham_book_regular.otf");
        typefaceSemibold = Typeface.createFromAsset(getAssets(), "fonts/GothamMedium.ttf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Gotham_bold_regular.ttf");
        mSuccessScanTv.setTypeface(typefaceRegular);
        mScanCompleteProgressBar.setVisibility(View.GONE);
        mSuccessScanTv.setVisibility(View.GONE);
        mRipplePulseLayout = findViewById(R.id.layout_ripplepulse);
        mRipplePulseLayout.startRippleAnimation();
        // Clear images left over from an earlier scan
        try {
            String targetDirectorPath = getFilesDir() + "/octus/";
            File targetDirector = new File(targetDirectorPath);
            if (targetDirector.exists()) {
                // Each entry is deleted without descending into subdirectories; any failure,
                // including a null listing, is printed and ignored by the catch below.
                for (File file : targetDirector.listFiles()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MANUAL shows the pulsing action button and hides the countdown bar until the button is
        // pressed; AUTO shows the bar straight away.
        if (scanMode == Utility.ScanMode.MANUAL) {
            mScanActionBtn.show();
            mRipplePulseLayout.setVisibility(View.VISIBLE);
            mHorizontalProgressBar.setVisibility(View.GONE);
        } else {
            mRipplePulseLayout.setVisibility(View.GONE);
            mScanActionBtn.hide();
            mHorizontalProgressBar.setVisibility(View.VISIBLE);
        }

        flashLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StringBuilder().append("onClick: Flash Action: ").append(isFlashOn);
                if (isFlashOn) {
                    turnOffFlash(useCamera2);
                } else {
                    turnOnFlash(useCamera2);
                }

            }
        });

        g1 = findViewById(R.id.guideline);
        g2 = findViewById(R.id.guideline2);
        g3 = findViewById(R.id.guideline3);
        g4 = findViewById(R.id.guideline4);
        animator = null;
        // Runs 100 ms after scheduling and posts to the UI thread to place the guidelines for the
        // document kind: VID from IN, CQL, the QR_CODE subtype, or the default set. On tablets g3
        // and g4 centre a band whose width is a fixed share of the screen height, expressed as a
        // fraction of the width. In AUTO mode the task also restarts the scan bar once the frame
        // is in place.
        TimerTask myTimerTask = new TimerTask() {
            @Override
            public void run() {
                //calling on main thread since changeGuidePercentage requires requestLayout to be called
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                                int width = displayMetrics.widthPixels;
                                int height = displayMetrics.heightPixels;
                                if (idType == Document.VID && idCountry == Country.IN) {
                                    changeGuidelinePercentage(g2, g2_vertical);
                                    if (!isTablet) {
                                        changeGuidelinePercentage(g3, g3_vertical);
                                        changeGuidelinePercentage(g4, g4_vertical);
                                    } else {
                                        // Tablet example: a screen 1600 px tall and 2560 px wide
                                        // gives 1600 × 0.6 × 0.65 = 624 px, which is 0.244 of the
                                        // width, so g3 = 0.378 and g4 = 0.622.
                                        float heightppx = (height * 0.6f * 0.65f);
                                        float profilegd = heightppx / width;
                                        float gd3perct = (1 - profilegd) / 2;
                                        float gd4perct = profilegd + gd3perct;
                                        new StringBuilder().append("run: ").append(gd3perct).append(" ").append(gd4perct);
                                        changeGuidelinePercentage(g3, gd3perct);
                                        changeGuidelinePercentage(g4, gd4perct);
                                    }
                                } else if (idType == Document.CQL) {
                                    changeGuidelinePercentage(g1, g1_cql);
                                    changeGuidelinePercentage(g2, g2_cql);

                                    if (!isTablet) {
                                        changeGuidelinePercentage(g3, g3_cql);
                                        changeGuidelinePercentage(g4, g4_cql);
                                    } else {
                                        float heightppx = (height * 0.9f * 0.43f);
                                        float profilegd = heightppx / width;
                                        float gd3perct = (1 - profilegd) / 2;
                                        float gd4perct = profilegd + gd3perct;
                                        new StringBuilder().append("run: ").append(gd3perct).append(" ").append(gd4perct);
                                        changeGuidelinePercentage(g3, gd3perct);
                                        changeGuidelinePercentage(g4, gd4perct);
                                    }
                                } else if (idSubType == Utility.SubType.QR_CODE) {
                                    changeGuidelinePercentage(g1, g1_qr);
                                    changeGuidelinePercentage(g2, g2_qr);

                                    //tablet
                                    if (!isTablet) {
                                        changeGuidelinePercentage(g3, g3_qr);
                                        changeGuidelinePercentage(g4, g4_qr);
                                    } else {
                                        // The QR band on tablets is 0.36 of the screen height; at
                                        // 1600 × 2560 that is 576 px, or 0.225 of the width, so g3
                                        // ≈ 0.388 and g4 ≈ 0.613.
                                        float heightppx = (height * 0.36f * 1);
                                        float profilegd = heightppx / width;
                                        float gd3perct = (1 - profilegd) / 2;
                                        float gd4perct = profilegd + gd3perct;
                                        new StringBuilder().append("run: ").append(gd3perct).append(" ").append(gd4perct);
                                        changeGuidelinePercentage(g3, gd3perct);
                                        changeGuidelinePercentage(g4, gd4perct);
                                    }
                                } else {
                                    changeGuidelinePercentage(g1, g1_default);
                                    changeGuidelinePercentage(g2, g2_default);

                                    if (!isTablet) {
                                        changeGuidelinePercentage(g3, g3_default);
                                        changeGuidelinePercentage(g4, g4_default);
                                    } else {
                                        // The default tablet band is 0.3 × 1.54 of the height; at
                                        // 1600 × 2560 that is 739 px, or 0.289 of the width, so g3
                                        // ≈ 0.356 and g4 ≈ 0.644.
                                        float heightppx = (height * 0.29999998f * 1.54f);
                                        float profilegd = heightppx / width;
                                        float gd3perct = (1 - profilegd) / 2;
                                        float gd4perct = profilegd + gd3perct;
                                        new StringBuilder().append("run: ").append(gd3perct).append(" ").append(gd4perct);
                                        changeGuidelinePercentage(g3, gd3perct);
                                        changeGuidelinePercentage(g4, gd4perct);
                                    }
                                }
                                if (scanMode == Utility.ScanMode.AUTO) {
                                    stopScanbarAnimator();
                                    startScanbarAnimator();
                                }
                            }
                        });

            }
        };
        guidelineTimer = new Timer();
        guidelineTimer.schedule(myTimerTask, 100);

        // RenderScript is created only above LOLLIPOP and only once, so on older devices rs stays
        // null.
        if (rs == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                setRs(RenderScript.create(this));
            }
        }

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them and only mShowingBack is recomputed.
        if (savedInstanceState == null) {
            // QR scans hide the scan frame and its four corner views and show the QR fragment
            // instead.
            if (idSubType == Utility.SubType.QR_CODE) {
                scannerLayout.setVisibility(View.GONE);
                findViewById(R.id.bottom_left_view).setVisibility(View.GONE);
                findViewById(R.id.bottom_right_view).setVisibility(View.GONE);
                findViewById(R.id.top_left_view).setVisibility(View.GONE);
                findViewById(R.id.top_right_view).setVisibility(View.GONE);
                qrFragment = QrScanFragment.newInstance("", "");
                getSupportFragmentManager()
                        .beginTransaction().replace(R.id.fragment_container, qrFragment).addToBackStack(null).commitAllowingStateLoss();
            } else {
                switch (idType) {
                    case CQL:
                        cqlFragment = CqlScanInfoFragment.newInstance("", "");
                        getSupportFragmentManager()
                                .beginTransaction().replace(R.id.fragment_container, cqlFragment).addToBackStack(null).commitAllowingStateLoss();
                        break;
                    case FRM16:
                        cardForm16Fragment = ScanInfoForm16Fragment.newInstance("", "");
                        getSupportFragmentManager()
                                .beginTransaction().replace(R.id.fragment_container, cardForm16Fragment).addToBackStack(null).commitAllowingStateLoss();
                        break;
                    default:
                        // Back-only scans for these document and country combinations start on the
                        // back fragment; every other case, including back-only scans of other
                        // types, starts on the front fragment.
                        if (idSide == Utility.Side.BACK && (idType == Document.ADR && idSubType == Utility.SubType.OCR || idType == Document.PPT || idType == Document.IMG_ADR || idType == Document.IMG_ANY || idType == Document.VID || idType == Document.VID && idCountry == Country.NG || (idType == Document.DRV && idCountry == Country.NG || (idType == Document.DRV && idCountry == Country.IN || (idType == Document.NID && idCountry == Country.PL))))) {
                            backFragment = ScanInfoBackFragment.newInstance(idType.toString(), scanMode.toString());

                            // Flip to the back.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, backFragment)
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            frontFragment = ScanInfoFrontFragment.newInstance("", scanMode.toString());
                            getSupportFragmentManager()
                                    .beginTransaction().replace(R.id.fragment_container, frontFragment).addToBackStack(null).commitAllowingStateLoss();
                        }
                        break;
                }
            }
        } else {
            mShowingBack = (getFragmentManager().getBackStackEntryCount() > 0);
        }

        ScanOptionsFactory scanOptionsFactory = new ScanOptionsFactory();

        List<ScanOption> scanOps = null;
        // Builds one ScanOption per side to scan, selected by type and then by country, subtype
        // and side. For most two-sided types FRONT and BACK give one entry and any other side
        // value gives two. Combinations not listed leave the list null and end the scan with 802
        // below, as does a null country, type or side.
        if (idCountry != null && idType != null && idSide != null) {
            switch (idType) {
                case ADR:
                    if (idSubType == Utility.SubType.OCR) {
                        scanOps = new ArrayList<>();
                        if (idSide == Utility.Side.FRONT_BACK) {
                            scanOps.add(new ScanOption(2, false, true, true));
                            scanOps.add(new ScanOption(2, false, true, false));
                        } else if (idSide == Utility.Side.FRONT) {
                            scanOps.add(new ScanOption(2, false, true, true));
                        } else if (idSide == Utility.Side.BACK) {
                            scanOps.add(new ScanOption(2, false, true, false));
                        }
                    } else if (idSubType == Utility.SubType.QR_CODE) {
                        // ADR with QR_CODE uses a single entry whatever the side; any subtype
                        // other than OCR or QR_CODE leaves the list null.
                        scanOps = new ArrayList<>();
                        scanOps.add(new ScanOption(1, false, false, true));
                    }
                    break;
                case PAN:
                    scanOps = new ArrayList<>();
                    scanOps.add(new ScanOption(1, true, true, false));
                    break;
                case CQL:
                    scanOps = new ArrayList<>();
                    scanOps.add(new ScanOption(1, true, false, false));
                    break;
                case PPT:
                    scanOps = new ArrayList<>();
                    switch (idSide) {
                        case FRONT:
                            scanOps.add(new ScanOption(2, true, false, true));
                            break;
                        case BACK:
                            scanOps.add(new ScanOption(2, false, true, false));
                            break;
                        default:
                            scanOps.add(new ScanOption(2, true, false, true));
                            scanOps.add(new ScanOption(2, false, true, false));
                            break;
                    }
                    break;
                case VSA:
                    scanOps = new ArrayList<>();
                    switch (idSide) {
                        case FRONT:
                            scanOps.add(new ScanOption(2, true, false, true));
                            break;
                        case BACK:
                            scanOps.add(new ScanOption(2, false, true, false));
                            break;
                        default:
                            scanOps.add(new ScanOption(2, true, false, true));
                            scanOps.add(new ScanOption(2, false, true, false));
                            break;
                    }
                    break;
                case GST:
                    scanOps = new ArrayList<>();
                    scanOps.add(new ScanOption(1, true, false, false));
                    break;
                case FRM16:
                    scanOps = new ArrayList<>();
                    scanOps.add(new ScanOption(1, true, false, false));
                    break;
                case IMG_ADR:
                    scanOps = new ArrayList<>();
                    switch (idSide) {
                        case FRONT:
                            scanOps.add(new ScanOption(2, true, false, false));
                            break;
                        case BACK:
                            scanOps.add(new ScanOption(2, true, false, false));
                            break;
                        default:
                            scanOps.add(new ScanOption(2, true, false, false));
                            scanOps.add(new ScanOption(2, true, false, false));
                            break;
                    }
                    break;
                case IMG_ANY:
                    scanOps = new ArrayList<>();
                    switch (idSide) {
                        case FRONT:
                            scanOps.add(new ScanOption(2, true, false, false));
                            break;
                        case BACK:
                            scanOps.add(new ScanOption(2, true, false, false));
                            break;
                        default:
                            scanOps.add(new ScanOption(2, true, false, false));
                            scanOps.add(new ScanOption(2, true, false, false));
                            break;
                    }
                    break;
                case FID:
                    scanOps = new ArrayList<>();
                    scanOps.add(new ScanOption(1, true, false, false));
                    break;
                case SSN:
                    // SSN, like NID from SG, uses the factory defaults; their size decides the
                    // timer and the end condition as for any other list.
                    scanOps = ScanOptionsFactory.createDefaults();
                    break;
                case VID:
                    switch (idCountry) {
                        case IN:
                            scanOps = new ArrayList<>();
                            switch (idSide) {
                                case FRONT:
                                    scanOps.add(new ScanOption(2, false, true, true));
                                    break;
                                case BACK:
                                    scanOps.add(new ScanOption(2, false, true, false));
                                    break;
                                default:
                                    scanOps.add(new ScanOption(2, false, true, true));
                                    scanOps.add(new ScanOption(2, false, true, false));
                                    break;
                            }
                            break;
                        case NG:
                            scanOps = new ArrayList<>();
                            switch (idSide) {
                                case FRONT:
                                    scanOps.add(new ScanOption(2, true, true, false));
                                    break;
                                case BACK:
                                    scanOps.add(new ScanOption(2, false, false, true));
                                    break;
                                default:
                                    scanOps.add(new ScanOption(2, true, true, false));
                                    scanOps.add(new ScanOption(2, false, false, true));
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case DRV:
                    switch (idCountry) {
                        case NG:
                            scanOps = new ArrayList<>();
                            switch (idSide) {
                                case FRONT:
                                    scanOps.add(new ScanOption(2, true, true, false));
                                    break;
                                case BACK:
                                    scanOps.add(new ScanOption(2, false, false, true));
                                    break;
                                default:
                                    scanOps.add(new ScanOption(2, true, true, false));
                                    scanOps.add(new ScanOption(2, false, false, true));
                                    break;
                            }
                            break;
                        case GB:
                            scanOps = new ArrayList<>();
                            scanOps.add(new ScanOption(1, false, true, true));
                            break;
                        case IN:
                            // DRV from IN with QR_CODE uses one entry, OCR falls through to the AU
                            // layout below, and any other subtype leaves the list null.
                            if (idSubType == Utility.SubType.QR_CODE) {
                                scanOps = new ArrayList<>();
                                scanOps.add(new ScanOption(1, false, false, true));
                                break;
                            }
                            if (idSubType != Utility.SubType.OCR) {
                                break;
                            }
                            // OCR licences share the layout below
                        case AU:
                            scanOps = new ArrayList<>();
                            if (idSide == Utility.Side.FRONT_BACK) {
                                scanOps.add(new ScanOption(2, false, true, false));
                                scanOps.add(new ScanOption(2, false, true, false));
                            } else if (idSide == Utility.Side.FRONT) {
                                scanOps.add(new ScanOption(2, false, true, false));
                            } else if (idSide == Utility.Side.BACK) {
                                scanOps.add(new ScanOption(2, false, true, false));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case NID:
                    // The MRZ subtype decides the layout before any country check, so it applies
                    // to NID from every country.
                    if (idSubType == Utility.SubType.MRZ) {
                        scanOps = new ArrayList<>();
                        switch (idSide) {
                            case FRONT:
                                scanOps.add(new ScanOption(2, false, true, true));
                                break;
                            case BACK:
                                scanOps.add(new ScanOption(2, true, false, true));
                                break;
                            default:
                                scanOps.add(new ScanOption(2, false, true, true));
                                scanOps.add(new ScanOption(2, true, false, true));
                                break;
                        }
                        break;
                    }
                    switch (idCountry) {
                        case GB:
                            // GB uses two entries whatever the side, so it always runs as a
                            // two-entry scan with the duplex timer and a flip after the first
                            // side.
                            scanOps = new ArrayList<>();
                            scanOps.add(new ScanOption(2, false, false, true));
                            scanOps.add(new ScanOption(2, true, false, true));
                            break;
                        case EG:
                            scanOps = new ArrayList<>();
                            switch (idSide) {
                                case FRONT:
                                    scanOps.add(new ScanOption(2, false, true, true));
                                    break;
                                case BACK:
                                    scanOps.add(new ScanOption(2, false, true, false));
                                    break;
                                default:
                                    scanOps.add(new ScanOption(2, false, true, true));
                                    scanOps.add(new ScanOption(2, false, true, false));
                                    break;
                            }
                            break;
                        case SG:
                            scanOps = ScanOptionsFactory.createDefaults();
                            break;
                        case VN:
                            scanOps = new ArrayList<>();
                            scanOps.add(new ScanOption(1, true, true, false));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // The list is kept in a field because onRequestPermissionsResult and onResume rebuild the
        // camera from it.
        idSpecifications = scanOps;
        if (idSpecifications == null) {
            final int errorcode = 802;
            logFrameStatus(Utility.LOG_STATUS_ID_SPECIFICATION_NOT_FOUND);
            scanTimeOut(errorcode + "");
            return;
        }

        cameraSourcePreview = findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay<Graphic>) findViewById(R.id.graphicOverlay);

        //language
        language = "ocrbnew";
        // OCR data lives under files/tesseract/tessdata; checkFile copies the ocrbnew trained data
        // there before the detector, which receives datapath and language, is created.
        datapath = getFilesDir() + "/tesseract/";
        checkFile(new File(datapath + "tessdata/"));

        autoFocus = true; //Should we use the auto-focus feature of the camera?
        screenHeight = 0;
        screenWidth = 0;
        // With the permission already held, the camera starts now and AUTO mode starts its timer;
        // otherwise both wait for onRequestPermissionsResult.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, scanOps);
            if (scanMode == Utility.ScanMode.AUTO) {
                startScanTimer();
            }
        } else {
            requestCameraPermission();
        }
        //sound
        mSoundResourceId = R.raw.beep;

        // A pool left from an earlier call is released before the new one replaces it.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //<-- Build is Lollipop version or above.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attributes)
                    .build();
        } else {
            //<-- Build is pre-Lollipop version.
            mSoundPool = createOldSoundPool();
        }
        if (mSoundResourceId != -1) {
            new StringBuilder().append("initScanScreen: soundpool ").append(mSoundResourceId);
            mSoundId = mSoundPool.load(this, mSoundResourceId, 1);
            // The volume keys then adjust the music stream, the stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        // AUTO clears the front error text at once. In MANUAL mode the scan bar stays stopped
        // until the action button is pressed. The press starts the time limit, disables the
        // button, clears the error, unpauses IdDocumentDetector.scanPaused and hides the button,
        // and the countdown bar appears when the hide animation completes.
        if (scanMode == Utility.ScanMode.AUTO) {
            setIdErrorFront("");
        } else {
            //hide progressbar
            stopScanbarAnimator();

            final FloatingActionButton.OnVisibilityChangedListener listener
                    = new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    mHorizontalProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);
                }
            };
            mScanActionBtn.setEnabled(true);
            mScanActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startScanTimer();
                    mScanActionBtn.setEnabled(false);
                    setIdErrorFront("");
                    IdDocumentDetector.scanPaused = false;

                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mRipplePulseLayout.setVisibility(View.GONE);
                                    mScanActionBtn.hide(listener);
                                    stopScanbarAnimator();
                                    startScanbarAnimator();
                                }
                            });


                }
            });


        }

    }

    /**
     * Stops the preview and the sensor listener, and records that a pause happened so onResume
     * brings the camera back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wasActivityResumed = true;
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
        mSensorManager.unregisterListener(this);
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length > 0) {
            new StringBuilder().append("onRequestPermissionsResult: grant result ").append(grantResults[0]);
        }

        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // A grant rebuilds the camera using the AutoFocus intent extra and the stored
        // specifications, and AUTO mode also starts the timer. A denial ends the scan with 803. An
        // empty array does neither, and the screen is left without a camera.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // we have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, true);
            createCameraSource(autoFocus, idSpecifications);
            if (scanMode == Utility.ScanMode.AUTO) {
                startScanTimer();
            }

            return;
        } else if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            final int errorcode = 803;
            logFrameStatus(Utility.LOG_STATUS_CAMERA_PERMISSION_DENIED);
            scanTimeOut(errorcode + "");
        }
        new StringBuilder().append("Permission not granted: results len = ").append(grantResults.length).append(" Result code = ").append(grantResults.length > 0 ? (Object) grantResults[0] : "(empty)");
    }

    /**
     * Starts the overall time limit, which ends with error code 801. A two-entry specification
     * uses a new doubleSideTimer with duplexTimerDelay; any other size uses a new defaultTimer
     * with simplexTimerDelay. Both delays are 20 seconds unless changed, and the progress bar
     * counts down the same length. idSpecifications must already be set.
     */
    private void startScanTimer() {
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                int errorcode = 801;
                timeoutTaskMethod(errorcode + "");
            }
        };
        if (idSpecifications.size() == 2) {
            doubleSideTimer = new Timer();
            doubleSideTimer.schedule(timerTask, duplexTimerDelay);
            setProgressBarTimer(duplexTimerDelay);

        } else {
            defaultTimer = new Timer();
            defaultTimer.schedule(timerTask, simplexTimerDelay);
            setProgressBarTimer(simplexTimerDelay);
        }

    }

    /**
     * After a pause the camera comes back: Camera2 gets a new source through createCameraSource,
     * which keeps the detector, while the legacy path restarts the existing source. From KITKAT
     * on, the orientation sensor is registered with the normal sampling rate and a UI-rate maximum
     * report latency.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Before the scan screen is set up (the instructions still showing) there is no camera
        // to rebuild.
        if (wasActivityResumed && cameraSourcePreview != null) {
            if (useCamera2) {
                createCameraSource(autoFocus, idSpecifications);
            } else {
                startCameraSource();
            }
        }

        Sensor orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientationSensor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSensorManager.registerListener(this, orientationSensor,
                        SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Called when there is a new sensor event.  Note that "on changed"
     * is somewhat of a misnomer, as this will also be called if we have a
     * new reading from a sensor with the exact same sensor values (but a
     * newer timestamp).
     *
     * <p>See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     *
     * <p><b>NOTE:</b> The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only orientation events count. With ALL_ANGLES pitch and roll are forced to zero; with
        // FLAT_TO_SURFACE values[1] and values[2], pitch and roll in degrees, go into the static
        // fields.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            switch (idOrientation) {
                case ALL_ANGLES:
                    mPitch = 0;
                    mRoll = 0;
                    break;
                case FLAT_TO_SURFACE:
                    mPitch = event.values[1];
                    mRoll = event.values[2];
                    Math.abs((int) mPitch);
                    Math.abs((int) mRoll);
                    new StringBuilder().append("Sensor: mPitch :").append(mPitch);
                    new StringBuilder().append("Sensor: mRoll :").append(mRoll);
                    break;
            }
        }
    }

    /**
     * Stops the preview once more; stop is called both here and in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    /**
     * Releases the detector parts, camera sources, RenderScript and sound pool, then clears timers
     * and views through clearMemReferences. idDetector.release() is called only inside the
     * face-detector branch, after that detector has been released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (idDetector != null) {
            if (idDetector.faceDetector != null) {
                idDetector.faceDetector.release();
                idDetector.faceDetector = null;
                idDetector.release();
            }
            if (idDetector.barcodeDetector != null) {
                idDetector.barcodeDetector.release();
                idDetector.barcodeDetector = null;
            }
            if (idDetector.tessApi != null) {
                idDetector.tessApi = null;
            }
            if (idDetector.textRecognizer != null) {
                idDetector.textRecognizer.release();
                idDetector.textRecognizer = null;
            }

            idDetector = null;
        }
        if (cameraSourcePreview != null) {
            // The preview view holds the sources it started; each one is released and its
            // reference set to null before the view reference itself is dropped.
            if (cameraSourcePreview.camera2Source != null) {
                cameraSourcePreview.camera2Source.release();
                cameraSourcePreview.camera2Source = null;
            }

            if (cameraSourcePreview.cameraSource != null) {
                cameraSourcePreview.cameraSource.release();
                cameraSourcePreview.cameraSource = null;
            }
            cameraSourcePreview = null;
        }
        if (rs != null) {
            rs.destroy();
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        clearMemReferences();
    }

}
