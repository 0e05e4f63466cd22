/*
 * Runs one face capture and reports it once. onCreate validates the settings and licence, builds
 * the face detector and checks for the camera, ending early through finishCapture on any failure;
 * otherwise startCapture runs, at once or after the instructions' start button, and wires the
 * camera to a FaceStabilityDetector and arms the timeout. The detector works through the public
 * methods and fields, which are the state the two share. finishCapture moves to the UI thread,
 * sends captureResult under RESULT with code 1001 and closes the screen.
 */
package com.zennetia.android.sdk.facesdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.renderscript.RenderScript;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.face.FaceDetector;
import com.zennetia.android.sdk.facesdk.R;
import com.zennetia.android.sdk.facesdk.detection.FaceStabilityDetector;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;
import com.zennetia.android.sdk.facesdk.support.Utility;
import com.zennetia.android.sdk.scanid.Licence.LicenceValidator;
import com.zennetia.android.sdk.scanid.camera.CameraSource;

import java.io.IOException;

/**
 * The face capture screen that Forus starts. It checks the licence, then runs the camera into a
 * FaceStabilityDetector, which calls back here with status, messages and the captured face, and
 * hands the FaceSDKResult back to the caller's receiver (extras "SETTINGS", "CALLBACK",
 * "CLASS_REFERENCE", as Octus passes them to the scanner).
 */
public class FaceCaptureActivity extends Activity {

    /**
     * The key of the FaceSDKResult in the bundle sent to the receiver.
     */
    public static final String RESULT = "RESULT";
    private static final String TAG = FaceCaptureActivity.class.getSimpleName();

    /**
     * Used by the detector for the exposure and sharpness checks; null skips them.
     */
    public RenderScript renderScript;
    public boolean detectionPaused;
    public boolean notifyOnFaceCapture;
    public boolean faceCaptured;
    public boolean captureCompleted;
    public boolean eyeBlinkDetected;
    public boolean smileDetected;
    /**
     * Filled by the detector; its log holds each frame's status code, comma-separated.
     */
    public FaceSDKResult captureResult;

    private FaceSDKSettings settings;
    private ResultReceiver resultReceiver;
    private FaceDetector faceDetector;
    private CameraSource cameraSource;
    private TextView messageView;
    private View guideView;
    private boolean resultSent;
    private final Handler timer = new Handler();
    /**
     * Marks the result as timed out before finishing; the receiver in Forus checks for a detected
     * face before the timeout flag, so a face already captured still counts as a success.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            captureResult.setTimeout(true);
            finishCapture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_activity_capture);
        messageView = findViewById(R.id.faceMessageTv);
        guideView = findViewById(R.id.faceGuideV);

        Bundle extras = getIntent().getExtras();
        resultReceiver = extras.getParcelable("CALLBACK");
        settings = extras.getParcelable("SETTINGS");
        String classReference = extras.getString("CLASS_REFERENCE");
        // Creating the result before any check means each early exit below still has a result to
        // send.
        captureResult = new FaceSDKResult(!isValid(settings), false, false, false, null);
        if (captureResult.isInvalidSettings()) {
            finishCapture();
            return;
        }

        // The licence is for this app (type APP) or for the caller's package (type SDK): 1 is
        // valid, 2 expired, anything else invalid.
        int licenceStatus = new LicenceValidator().validate(settings.getLicenceKey(), getApplication().getPackageName(),
                classReference.substring(0, classReference.lastIndexOf('.')));
        // Both flags are kept so the receiver can tell an expired licence from an invalid one; a
        // status of 3, say, leaves both false and is reported as an invalid licence.
        captureResult.setValidLicenceKey(licenceStatus == 1);
        captureResult.setLicenceExpired(licenceStatus == 2);
        if (licenceStatus != 1) {
            finishCapture();
            return;
        }

        faceDetector = new FaceDetector.Builder(this)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();
        // Both checks are recorded before deciding, so a run with checkDependenciesAndExit reports
        // them to the caller without starting the camera. Camera 1 needs a front camera, 0 any
        // camera.
        captureResult.setDependenciesAvailable(faceDetector.isOperational());
        captureResult.setCameraAvailable(getPackageManager().hasSystemFeature(
                settings.getCamera() == 1 ? PackageManager.FEATURE_CAMERA_FRONT : PackageManager.FEATURE_CAMERA));
        if (settings.isCheckDependenciesAndExit() || !captureResult.isDependenciesAvailable() || !captureResult.isCameraAvailable()) {
            finishCapture();
            return;
        }

        if (settings.isShowInstructions()) {
            final View instructions = findViewById(R.id.faceInstructionsV);
            instructions.setVisibility(View.VISIBLE);
            findViewById(R.id.faceStartBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instructions.setVisibility(View.GONE);
                    startCapture();
                }
            });
        } else {
            startCapture();
        }
    }

    /**
     * Null settings fail. The camera must be 0 or 1, the time limit positive unless noTimeout is
     * set, the quality threshold 1 to 3, and the blink prompt 1 to the number of prompts in
     * Utility.
     */
    private static boolean isValid(FaceSDKSettings settings) {
        return settings != null
                && (settings.getCamera() == 0 || settings.getCamera() == 1)
                && (settings.isNoTimeout() || settings.getFaceCaptureTimeLimit() > 0)
                && settings.getImageQualityThreshold() >= 1 && settings.getImageQualityThreshold() <= 3
                && settings.getEyeBlinkMessage() >= 1 && settings.getEyeBlinkMessage() <= Utility.EYE_BLINK_MESSAGES.length;
    }

    private void startCapture() {
        // True when a blink or smile step follows the face capture.
        notifyOnFaceCapture = settings.isDetectEyeBlink() || settings.isDetectSmile();
        // Created only here, so when the capture never starts it stays null and onDestroy skips
        // it.
        renderScript = RenderScript.create(this);
        // The display rotation is read once here; a later rotation is not passed to the detector.
        FaceStabilityDetector detector = new FaceStabilityDetector(this, faceDetector, settings.isDetectEyeBlink(),
                settings.getCamera() == 0, getWindowManager().getDefaultDisplay().getRotation(),
                settings.isAutoAdjustExposure(), settings.isCheckImageQuailty(), settings.getImageQualityThreshold(),
                settings.getEyeBlinkMessage(), settings.isDetectSmile());

        // The builder serves only to make the camera source and hold the detector. facing is
        // assigned after initFacing, so the settings win over whatever initFacing set.
        CameraSource.Builder builder = new CameraSource.Builder(this, detector);
        cameraSource = builder.cameraSource;
        CameraSource.initFocusMode(cameraSource);
        CameraSource.initRequestedFps(cameraSource);
        CameraSource.initFacing(cameraSource);
        CameraSource.initFlashMode(cameraSource);
        cameraSource.facing = settings.getCamera() == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        CameraSource.setFrameProcessor(cameraSource, cameraSource.new FrameProcessor(builder.detector));

        ((SurfaceView) findViewById(R.id.facePreview)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera can start only once the preview surface exists. A failure marks the
                // camera unavailable, which the receiver reports as CAMERA_NOT_AVAILABLE since no
                // face has been found yet.
                try {
                    cameraSource.start(holder);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "Camera could not be started", e);
                    captureResult.setCameraAvailable(false);
                    finishCapture();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // When the surface goes away the camera stops, and surfaceCreated starts it again
                // when a new one appears.
                cameraSource.stop();
            }
        });
        // The time limit counts from here, not from onCreate, so time spent reading the
        // instructions is not charged.
        setCaptureActive(true);
        if (!settings.isNoTimeout()) {
            // Seconds become milliseconds in long arithmetic: a 30-second limit posts the timeout
            // 30000 ms later.
            timer.postDelayed(timeout, settings.getFaceCaptureTimeLimit() * 1000L);
        }
    }

    /**
     * Called for every frame from the camera thread.
     */
    public void updateStatus(int status) {
        // The camera thread appends here while another thread may read or send the same result, so
        // each append is done under its lock. Statuses 3 then 5 give the log "3,5".
        synchronized (captureResult) {
            String log = captureResult.getLog();
            captureResult.setLog(log == null ? String.valueOf(status) : log + "," + status);
        }
    }

    public void showMessage(final String message) {
        // A TextView may be changed only on the UI thread, so the camera thread's message is
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }

    /**
     * Sets the camera's exposure compensation, kept within what the camera allows.
     */
    public void setExposureCompensation(int level) {
        // The camera is null until the source has opened it, and then nothing is changed. The
        // level is clamped to the camera's range: with a range of -12 to 12, a level of 20 becomes
        // 12.
        Camera camera = cameraSource.camera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setExposureCompensation(Math.max(parameters.getMinExposureCompensation(),
                    Math.min(parameters.getMaxExposureCompensation(), level)));
            camera.setParameters(parameters);
        }
    }

    /**
     * The face guide shows while the face is sought; the blink and smile steps go on without it.
     */
    public void setCaptureActive(final boolean active) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guideView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Sends the result once and closes; called from the detector's thread, the timer or the UI.
     */
    public void finishCapture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timer, the back button, a camera failure and the detector can each call
                // finishCapture; running on the UI thread means the flag is read and set on one
                // thread, and only the first call sends.
                if (resultSent) {
                    return;
                }
                resultSent = true;
                // Removing the pending timeout stops it from marking a finished capture as timed
                // out.
                timer.removeCallbacks(timeout);
                if (resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(RESULT, captureResult);
                    resultReceiver.send(1001, bundle);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only raises the flag the detector reads; the camera itself is stopped by
        // surfaceDestroyed.
        detectionPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        detectionPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout is removed so it cannot fire after the activity is gone; each resource is
        // released only if the steps that create it were reached.
        timer.removeCallbacks(timeout);
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (faceDetector != null) {
            faceDetector.release();
        }
        if (renderScript != null) {
            renderScript.destroy();
        }
    }

    /**
     * Run on the UI thread when the face has been captured and the blink or smile step begins: a short
     * vibration tells the user.
     */
    public static class CaptureVibration implements Runnable {

        private final FaceCaptureActivity activity;

        public CaptureVibration(FaceCaptureActivity activity) {
            this.activity = activity;
        }

        /**
         * Vibrates for 80 milliseconds.
         */
        @Override
        public void run() {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
        }
    }
}
