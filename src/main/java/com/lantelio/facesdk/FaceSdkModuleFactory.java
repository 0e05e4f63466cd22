/*
 * Maps module codes to fragments for the face module: VIDEO_CAPTURE and FACE_CAPTURE give a new
 * FaceCaptureFragment, and every other code gives null. One static instance is kept behind
 * synchronized class-level methods, and the class is Parcelable without writing any state.
 */
package com.lantelio.facesdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.vikycapi.FlowConstants;

public class FaceSdkModuleFactory extends ModuleFactory<FaceSdkModuleFactory.FaceModuleType> implements Parcelable {
    private static FaceSdkModuleFactory instance;

    /*      Instance handling    */

    public static synchronized FaceSdkModuleFactory newInstance() {
        // Always replaces the shared instance, so each call returns a new factory, unlike
        // getInstance.
        createInstance();
        return instance;
    }


    protected synchronized static FaceSdkModuleFactory getInstance() {
        // Creates the instance only on first use and otherwise keeps the one made by newInstance.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private synchronized static void createInstance() {
        instance = new FaceSdkModuleFactory();
    }

    private FaceSdkModuleFactory() {
        super();
    }

    /*      Override methods    */

    @Override
    public ModuleFragment getModuleFragment(FlowConstants.ModuleCode moduleCode) {

        // Any module code other than VIDEO_CAPTURE returns null, so callers get no fragment for
        // it.
        switch (moduleCode) {

            case VIDEO_CAPTURE:
                return getModuleFragment(FaceModuleType.FACE_CAPTURE);
        }
        return null;
    }

    @Override
    public ModuleFragment getModuleFragment(FaceModuleType type) {
        switch (type) {
            case FACE_CAPTURE:
                return new FaceCaptureFragment();
        }
        return null;
    }

    /**
     * ===============================================================
     * Code for making an android parcelable
     * ===============================================================
     */

    protected FaceSdkModuleFactory(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<FaceSdkModuleFactory> CREATOR = new Creator<FaceSdkModuleFactory>() {
        @Override
        public FaceSdkModuleFactory createFromParcel(Parcel in) {
            return new FaceSdkModuleFactory(in);
        }

        @Override
        public FaceSdkModuleFactory[] newArray(int size) {
            return new FaceSdkModuleFactory[size];
        }
    };

    public enum FaceModuleType {
        FACE_CAPTURE(0);

        FaceModuleType(int code) {
        }
    }
}
