/*
 * Holds the options a caller passes into face capture as plain fields: a licence key, int settings
 * for camera, time limit, quality threshold and eye-blink message, several on/off switches, and a
 * flag for only checking dependencies. It is a Parcelable, and the CREATOR calls the protected
 * Parcel constructor, which must read fields in the same order writeToParcel writes them. Only the
 * no-argument constructor fills in a full set of defaults. The other constructors set only the
 * fields they take and leave the rest at Java defaults, so which constructor is chosen changes the
 * unspecified values.
 */
package com.zennetia.android.sdk.facesdk.support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class to set the settings for using Capture Face
 */
public class FaceSDKSettings implements Parcelable {
    /**
     * Android finds this CREATOR by name; it builds instances through the Parcel constructor and
     * allocates null-filled arrays of the given size.
     */
    public static final Creator<FaceSDKSettings> CREATOR = new Creator<FaceSDKSettings>() {
        @Override
        public FaceSDKSettings createFromParcel(Parcel in) {
            return new FaceSDKSettings(in);
        }


        @Override
        public FaceSDKSettings[] newArray(int size) {
            return new FaceSDKSettings[size];
        }
    };
    private boolean checkDependenciesAndExit;
    private boolean showInstructions, autoAdjustExposure, checkImageQuailty, detectEyeBlink,
            detectSmile, noTimeout;
    private String licenceKey;
    /**
     * These ints have no range checks anywhere in this class; whatever a constructor or setter
     * receives, including zero or negatives, is stored and parcelled as is.
     */
    private int camera, faceCaptureTimeLimit, imageQualityThreshold, eyeBlinkMessage;


    /**
     * Defaults are: showInstructions, autoAdjustExposure and checkImageQuailty true;
     * detectEyeBlink, detectSmile and checkDependenciesAndExit false; camera 1,
     * faceCaptureTimeLimit 8, imageQualityThreshold 2, eyeBlinkMessage 1. licenceKey stays null
     * and noTimeout stays false.
     */
    public FaceSDKSettings() {
        // setting default values of settings
        checkDependenciesAndExit = false;
        showInstructions = true;
        camera = 1;
        faceCaptureTimeLimit = 8;
        detectEyeBlink = false;
        autoAdjustExposure = true;
        checkImageQuailty = true;
        imageQualityThreshold = 2;
        eyeBlinkMessage = 1;
        detectSmile = false;
    }


    /**
     * Mirrors writeToParcel field by field: licenceKey is the second item, read as a string
     * between two int flags, and noTimeout is read last. Only 1 decodes to true.
     */
    protected FaceSDKSettings(Parcel in) {
        checkDependenciesAndExit = in.readInt() == 1;
        licenceKey = in.readString();
        showInstructions = in.readInt() == 1;
        camera = in.readInt();
        faceCaptureTimeLimit = in.readInt();
        detectEyeBlink = in.readInt() == 1;
        autoAdjustExposure = in.readInt() == 1;
        checkImageQuailty = in.readInt() == 1;
        imageQualityThreshold = in.readInt();
        eyeBlinkMessage = in.readInt();
        detectSmile = in.readInt() == 1;
        noTimeout = in.readInt() == 1;
    }


    /**
     * constructor which takes all settings
     */
    public FaceSDKSettings(String licenceKey, boolean showInstructions,
                           int camera, int faceCaptureTimeLimit, boolean detectEyeBlink,
                           boolean autoAdjustExposure, boolean checkImageQuailty, int imageQualityThreshold, int eyeBlinkMessage) {
        // Takes neither checkDependenciesAndExit nor noTimeout, so both stay false, and
        // detectSmile is set to false explicitly below.
        this.licenceKey = licenceKey;
        this.showInstructions = showInstructions;
        this.detectEyeBlink = detectEyeBlink;
        this.camera = camera;
        this.faceCaptureTimeLimit = faceCaptureTimeLimit;
        this.autoAdjustExposure = autoAdjustExposure;
        this.checkImageQuailty = checkImageQuailty;
        this.imageQualityThreshold = imageQualityThreshold;
        this.eyeBlinkMessage = eyeBlinkMessage;
        detectSmile = false;

    }


    /**
     * constructor which takes all settings
     */
    public FaceSDKSettings(String licenceKey, boolean showInstructions,
                           int camera, int faceCaptureTimeLimit, boolean detectEyeBlink,
                           boolean autoAdjustExposure, boolean checkImageQuailty, int imageQualityThreshold) {
        // Has no eyeBlinkMessage parameter and sets it to 1 below, the same value the no-argument
        // constructor uses; detectSmile, noTimeout and checkDependenciesAndExit keep their false
        // defaults.
        this.licenceKey = licenceKey;
        this.showInstructions = showInstructions;
        this.detectEyeBlink = detectEyeBlink;
        this.camera = camera;
        this.faceCaptureTimeLimit = faceCaptureTimeLimit;
        this.autoAdjustExposure = autoAdjustExposure;
        this.checkImageQuailty = checkImageQuailty;
        this.imageQualityThreshold = imageQualityThreshold;
        eyeBlinkMessage = 1;

    }


    /**
     * constructor which takes all settings with smile detection
     */
    public FaceSDKSettings(String licenceKey, boolean showInstructions,
                           int camera, int faceCaptureTimeLimit, boolean detectEyeBlink,
                           boolean autoAdjustExposure, boolean checkImageQuailty, int imageQualityThreshold,
                           int eyeBlinkMessage, boolean detectSmile) {
        // The only constructor that takes detectSmile; noTimeout and checkDependenciesAndExit stay
        // false.
        this.licenceKey = licenceKey;
        this.showInstructions = showInstructions;
        this.detectEyeBlink = detectEyeBlink;
        this.camera = camera;
        this.faceCaptureTimeLimit = faceCaptureTimeLimit;
        this.autoAdjustExposure = autoAdjustExposure;
        this.checkImageQuailty = checkImageQuailty;
        this.imageQualityThreshold = imageQualityThreshold;
        this.eyeBlinkMessage = eyeBlinkMessage;
        this.detectSmile = detectSmile;
    }


    /**
     * Sets only this flag. Every other field keeps its Java default instead of the no-argument
     * constructor's values, e.g. camera and faceCaptureTimeLimit are 0, showInstructions and
     * checkImageQuailty false, licenceKey null.
     */
    public FaceSDKSettings(boolean checkDependenciesAndExit) {
        this.checkDependenciesAndExit = checkDependenciesAndExit;
    }


    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public int getCamera() {
        return camera;
    }


    public int getEyeBlinkMessage() {
        return eyeBlinkMessage;
    }


    public int getFaceCaptureTimeLimit() {
        return faceCaptureTimeLimit;
    }


    public int getImageQualityThreshold() {
        return imageQualityThreshold;
    }


    public String getLicenceKey() {
        return licenceKey;
    }


    public boolean isAutoAdjustExposure() {
        return autoAdjustExposure;
    }


    public boolean isCheckDependenciesAndExit() {
        return checkDependenciesAndExit;
    }


    public boolean isCheckImageQuailty() {
        return checkImageQuailty;
    }


    public boolean isDetectEyeBlink() {
        return detectEyeBlink;
    }


    public boolean isDetectSmile() {
        return detectSmile;
    }


    public boolean isNoTimeout() {
        return noTimeout;
    }


    public boolean isShowInstructions() {
        return showInstructions;
    }


    public void setAutoAdjustExposure(boolean autoAdjustExposure) {
        this.autoAdjustExposure = autoAdjustExposure;
    }


    public void setCamera(int camera) {
        this.camera = camera;
    }


    public void setCheckDependenciesAndExit(boolean checkDependenciesAndExit) {
        this.checkDependenciesAndExit = checkDependenciesAndExit;
    }


    public void setCheckImageQuailty(boolean checkImageQuailty) {
        this.checkImageQuailty = checkImageQuailty;
    }


    public void setDetectEyeBlink(boolean detectEyeBlink) {
        this.detectEyeBlink = detectEyeBlink;
    }


    public void setDetectSmile(boolean detectSmile) {
        this.detectSmile = detectSmile;
    }


    public void setEyeBlinkMessage(int eyeBlinkMessage) {
        this.eyeBlinkMessage = eyeBlinkMessage;
    }


    public void setFaceCaptureTimeLimit(int faceCaptureTimeLimit) {
        this.faceCaptureTimeLimit = faceCaptureTimeLimit;
    }


    public void setImageQualityThreshold(int imageQualityThreshold) {
        this.imageQualityThreshold = imageQualityThreshold;
    }


    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }


    /**
     * No constructor except the Parcel one assigns noTimeout, so this setter is the only way for a
     * caller to make it true.
     */
    public void setNoTimeout(boolean noTimeout) {
        this.noTimeout = noTimeout;
    }


    public void setShowInstructions(boolean showInstructions) {
        this.showInstructions = showInstructions;
    }


    /**
     * This order defines the parcel layout: the dependency-check flag, licenceKey as a string,
     * then the remaining ints and flags with noTimeout last. A field added here must be read at
     * the same position in the Parcel constructor. Booleans go out as 1 or 0, and the flags
     * argument is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkDependenciesAndExit ? 1 : 0);
        dest.writeString(licenceKey);
        dest.writeInt(showInstructions ? 1 : 0);
        dest.writeInt(camera);
        dest.writeInt(faceCaptureTimeLimit);
        dest.writeInt(detectEyeBlink ? 1 : 0);
        dest.writeInt(autoAdjustExposure ? 1 : 0);
        dest.writeInt(checkImageQuailty ? 1 : 0);
        dest.writeInt(imageQualityThreshold);
        dest.writeInt(eyeBlinkMessage);
        dest.writeInt(detectSmile ? 1 : 0);
        dest.writeInt(noTimeout ? 1 : 0);
    }
}
