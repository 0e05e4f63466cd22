/*
 * Puts the settings, a result receiver and the caller's class name into an Intent and starts
 * FaceCaptureActivity. When the activity sends its FaceSDKResult, CaptureResultReceiver turns its
 * flags into a single call of onSuccess or onError with one of the codes below. Builder collects
 * the settings, the context that starts the activity and the callback; run uses them as they are,
 * so all must be set before it is called.
 */
package com.zennetia.android.sdk.forus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

/**
 * Starts the face capture with the settings its Builder sets and reports the outcome to a
 * ForusCallbackResponse. The capture activity hands back a FaceSDKResult; the error codes are
 * derived from its flags.
 */
public class Forus {

    /**
     * Error codes passed to onError; which one is reported depends on the order of checks in
     * onReceiveResult.
     */
    public static final int INVALID_SETTINGS = 801;
    public static final int CAMERA_NOT_AVAILABLE = 802;
    public static final int DETECTOR_NOT_OPERATIONAL = 803;
    public static final int TIMEOUT = 804;
    public static final int LICENCE_EXPIRED = 805;
    public static final int INVALID_LICENCE = 806;
    public static final int CANCELLED = 807;

    private final FaceSDKSettings settings;
    private final Context context;
    private final ForusCallbackResponse callback;

    private Forus(Builder builder) {
        settings = builder.settings;
        context = builder.context;
        callback = builder.callback;
    }

    /**
     * Starts the capture activity the way Octus.initialise starts the scanner; the receiver's
     * handler is made on the calling (main) thread, so the callback runs there.
     */
    public void run() {
        Intent intent = new Intent(context, FaceCaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("SETTINGS", settings);
        // new Handler() binds to the calling thread's Looper and throws when that thread has none.
        bundle.putParcelable("CALLBACK", new CaptureResultReceiver(new Handler(), callback));
        // The activity keeps the part of this name before its last dot as the package for the
        // licence check: "com.example.app.MainActivity" gives "com.example.app".
        bundle.putString("CLASS_REFERENCE", context.getClass().getName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    static final class CaptureResultReceiver extends ResultReceiver {
        private final ForusCallbackResponse callback;

        CaptureResultReceiver(Handler handler, ForusCallbackResponse callback) {
            super(handler);
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The checks run in a fixed order. Invalid settings come first because the activity
            // then skips every later step. An expired licence also leaves validLicenceKey false,
            // so it must be tested before the invalid-licence case or it would be reported as 806.
            // A detected face wins over camera, dependency and timeout flags, and a result with
            // none of them set, such as after the back button, is CANCELLED.
            FaceSDKResult result = resultData.getParcelable(FaceCaptureActivity.RESULT);
            if (result.isInvalidSettings()) {
                callback.onError(INVALID_SETTINGS, "Invalid face capture settings.");
            } else if (result.isLicenceExpired()) {
                callback.onError(LICENCE_EXPIRED, "Face capture licence has expired.");
            } else if (!result.isValidLicenceKey()) {
                callback.onError(INVALID_LICENCE, "Invalid face capture licence key.");
            } else if (result.isFaceDetected()) {
                callback.onSuccess(ForusResult.of(result));
            } else if (!result.isCameraAvailable()) {
                callback.onError(CAMERA_NOT_AVAILABLE, "Camera not available.");
            } else if (!result.isDependenciesAvailable()) {
                callback.onError(DETECTOR_NOT_OPERATIONAL, "Face detector not available.");
            } else if (result.isTimeout()) {
                callback.onError(TIMEOUT, "No face captured in time. Please try again.");
            } else {
                callback.onError(CANCELLED, "Face capture cancelled.");
            }
        }
    }

    /**
     * Sets the capture's settings on a new FaceSDKSettings, so its defaults hold for what is not
     * set.
     */
    public static class Builder {
        /**
         * Made once per builder and handed to Forus by reference, so every Forus built from one
         * builder shares it, and a setter called after build changes an earlier instance too.
         */
        private final FaceSDKSettings settings = new FaceSDKSettings();
        private Context context;
        private ForusCallbackResponse callback;

        public Builder setLicenceKey(String licenceKey) {
            settings.setLicenceKey(licenceKey);
            return this;
        }

        public Builder setShowInstructions(boolean showInstructions) {
            settings.setShowInstructions(showInstructions);
            return this;
        }

        /**
         * 1 the front camera, 0 the back one.
         */
        public Builder setCamera(int camera) {
            // Any other value fails the activity's check and is reported as INVALID_SETTINGS.
            settings.setCamera(camera);
            return this;
        }

        /**
         * In seconds.
         */
        public Builder setFaceCaptureTimeLimit(int faceCaptureTimeLimit) {
            // Must be positive unless setNoTimeout(true) is used; 0, for example, is otherwise
            // reported as INVALID_SETTINGS.
            settings.setFaceCaptureTimeLimit(faceCaptureTimeLimit);
            return this;
        }

        public Builder setNoTimeout(boolean noTimeout) {
            settings.setNoTimeout(noTimeout);
            return this;
        }

        public Builder setDetectEyeBlink(boolean detectEyeBlink) {
            settings.setDetectEyeBlink(detectEyeBlink);
            return this;
        }

        public Builder setDetectSmile(boolean detectSmile) {
            settings.setDetectSmile(detectSmile);
            return this;
        }

        public Builder setAutoAdjustExposure(boolean autoAdjustExposure) {
            settings.setAutoAdjustExposure(autoAdjustExposure);
            return this;
        }

        public Builder setCheckImageQuailty(boolean checkImageQuailty) {
            settings.setCheckImageQuailty(checkImageQuailty);
            return this;
        }

        /**
         * 1 to 3, the sharpness a face must have.
         */
        public Builder setImageQualityThreshold(int imageQualityThreshold) {
            // Values outside 1 to 3 are reported as INVALID_SETTINGS.
            settings.setImageQualityThreshold(imageQualityThreshold);
            return this;
        }

        public Builder setContext(Context context) {
            // Starts the activity in run, and its class name is sent for the licence check.
            this.context = context;
            return this;
        }

        public Builder setForusCallbackResponse(ForusCallbackResponse callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Performs no checks; invalid settings surface only later, as INVALID_SETTINGS through the
         * callback once run has started the capture.
         */
        public Forus build() {
            return new Forus(this);
        }
    }
}
