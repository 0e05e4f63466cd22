/*
 * Carries the outcome of a face capture as a set of boolean flags plus an image path and a log
 * string, and passes it between Android components as a Parcelable. The CREATOR rebuilds an
 * instance through the protected Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them: six flags, the path, three more flags, then the log. The three public
 * constructors each fill a different subset of fields. Setters can fill in the rest afterwards,
 * and any field nothing sets keeps the Java default of false or null.
 */
package com.zennetia.android.sdk.facesdk.support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class describing the results of Capture Face
 */
public class FaceSDKResult implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name when unparcelling; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates a null-filled array of the
     * requested size.
     */
    public static final Creator<FaceSDKResult> CREATOR = new Creator<FaceSDKResult>() {
        @Override
        public FaceSDKResult createFromParcel(Parcel in) {
            return new FaceSDKResult(in);
        }


        @Override
        public FaceSDKResult[] newArray(int size) {
            return new FaceSDKResult[size];
        }
    };
    /**
     * Every flag starts false and both strings start null until a constructor, setter or parcel
     * read assigns them.
     */
    private boolean invalidSettings, validLicenceKey, licenceExpired, timeout, faceDetected, eyeBlinkDetected;
    private boolean cameraAvailable, dependenciesAvailable, smileDetected;
    private String faceImagePath, log;


    /**
     * Reads in the same order as writeToParcel. Each flag travels as an int and only 1 maps to
     * true, so 0 or any other value gives false. Changing the order of one read without the
     * matching write misaligns every field after it.
     */
    protected FaceSDKResult(Parcel in) {
        invalidSettings = in.readInt() == 1;
        validLicenceKey = in.readInt() == 1;
        licenceExpired = in.readInt() == 1;
        timeout = in.readInt() == 1;
        faceDetected = in.readInt() == 1;
        eyeBlinkDetected = in.readInt() == 1;
        faceImagePath = in.readString();
        cameraAvailable = in.readInt() == 1;
        dependenciesAvailable = in.readInt() == 1;
        smileDetected = in.readInt() == 1;
        log = in.readString();
    }


    /**
     * Leaves validLicenceKey, licenceExpired, cameraAvailable, dependenciesAvailable and
     * smileDetected false and log null.
     */
    public FaceSDKResult(boolean invalidSettings, boolean timeout,
                         boolean faceDetected, boolean eyeBlinkDetected,
                         String faceImagePath) {
        this.invalidSettings = invalidSettings;
        this.timeout = timeout;
        this.faceDetected = faceDetected;
        this.eyeBlinkDetected = eyeBlinkDetected;
        this.faceImagePath = faceImagePath;
    }


    /**
     * Sets every field except cameraAvailable, which stays false, and log, which stays null; in
     * this class cameraAvailable is only changed by its setter or by the parcel constructor.
     */
    public FaceSDKResult(boolean invalidSettings, boolean validLicenceKey, boolean licenceExpired, boolean timeout,
                         boolean faceDetected, boolean eyeBlinkDetected, String faceImagePath, boolean dependenciesAvailable, boolean smileDetected) {
        this.invalidSettings = invalidSettings;
        this.timeout = timeout;
        this.faceDetected = faceDetected;
        this.eyeBlinkDetected = eyeBlinkDetected;
        this.faceImagePath = faceImagePath;
        this.validLicenceKey = validLicenceKey;
        this.licenceExpired = licenceExpired;
        this.dependenciesAvailable = dependenciesAvailable;
        this.smileDetected = smileDetected;
    }


    /**
     * Same assignments as the nine-argument constructor plus log; cameraAvailable still stays
     * false unless setCameraAvailable is called.
     */
    public FaceSDKResult(boolean invalidSettings, boolean validLicenceKey, boolean licenceExpired, boolean timeout,
                         boolean faceDetected, boolean eyeBlinkDetected, String faceImagePath, boolean dependenciesAvailable, boolean smileDetected,
                         String log) {
        this.invalidSettings = invalidSettings;
        this.timeout = timeout;
        this.faceDetected = faceDetected;
        this.eyeBlinkDetected = eyeBlinkDetected;
        this.faceImagePath = faceImagePath;
        this.validLicenceKey = validLicenceKey;
        this.licenceExpired = licenceExpired;
        this.dependenciesAvailable = dependenciesAvailable;
        this.smileDetected = smileDetected;
        this.log = log;
    }


    /**
     * Returns 0 because no field is a file descriptor needing special parcel handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getFaceImagePath() {
        return faceImagePath;
    }


    public String getLog() {
        return log;
    }


    public boolean isCameraAvailable() {
        return cameraAvailable;
    }


    public boolean isDependenciesAvailable() {
        return dependenciesAvailable;
    }


    public boolean isEyeBlinkDetected() {
        return eyeBlinkDetected;
    }


    public boolean isFaceDetected() {
        return faceDetected;
    }


    public boolean isInvalidSettings() {
        return invalidSettings;
    }


    public boolean isLicenceExpired() {
        return licenceExpired;
    }


    public boolean isSmileDetected() {
        return smileDetected;
    }


    public boolean isTimeout() {
        return timeout;
    }


    public boolean isValidLicenceKey() {
        return validLicenceKey;
    }


    public void setCameraAvailable(boolean cameraAvailable) {
        this.cameraAvailable = cameraAvailable;
    }


    public void setDependenciesAvailable(boolean dependenciesAvailable) {
        this.dependenciesAvailable = dependenciesAvailable;
    }


    public void setEyeBlinkDetected(boolean eyeBlinkDetected) {
        this.eyeBlinkDetected = eyeBlinkDetected;
    }


    public void setFaceDetected(boolean faceDetected) {
        this.faceDetected = faceDetected;
    }


    public void setFaceImagePath(String faceImagePath) {
        this.faceImagePath = faceImagePath;
    }


    public void setInvalidSettings(boolean invalidSettings) {
        this.invalidSettings = invalidSettings;
    }


    public void setLicenceExpired(boolean licenceExpired) {
        this.licenceExpired = licenceExpired;
    }


    public void setLog(String log) {
        this.log = log;
    }


    public void setSmileDetected(boolean smileDetected) {
        this.smileDetected = smileDetected;
    }


    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }


    public void setValidLicenceKey(boolean validLicenceKey) {
        this.validLicenceKey = validLicenceKey;
    }


    /**
     * Single quotes mark where the two string values begin and end in the output; a null path or
     * log prints as 'null'.
     */
    @Override
    public String toString() {
        return "FaceSDKResult{"
                + "invalidSettings=" + invalidSettings
                + ", validLicenceKey=" + validLicenceKey
                + ", licenceExpired=" + licenceExpired
                + ", timeout=" + timeout
                + ", faceDetected=" + faceDetected
                + ", eyeBlinkDetected=" + eyeBlinkDetected
                + ", faceImagePath='" + faceImagePath + '\''
                + ", cameraAvailable=" + cameraAvailable
                + ", dependenciesAvailable=" + dependenciesAvailable
                + ", smileDetected=" + smileDetected
                + ", log='" + log + '\''
                + '}';
    }


    /**
     * Writes each flag as 1 or 0, with faceImagePath after the sixth flag and log last. This order
     * is the format the Parcel constructor reads back, so a new field must go at the same position
     * in both. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(invalidSettings ? 1 : 0);
        dest.writeInt(validLicenceKey ? 1 : 0);
        dest.writeInt(licenceExpired ? 1 : 0);
        dest.writeInt(timeout ? 1 : 0);
        dest.writeInt(faceDetected ? 1 : 0);
        dest.writeInt(eyeBlinkDetected ? 1 : 0);
        dest.writeString(faceImagePath);
        dest.writeInt(cameraAvailable ? 1 : 0);
        dest.writeInt(dependenciesAvailable ? 1 : 0);
        dest.writeInt(smileDetected ? 1 : 0);
        dest.writeString(log);
    }
}
