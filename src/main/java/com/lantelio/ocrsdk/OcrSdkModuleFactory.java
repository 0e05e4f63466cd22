/*
 * Maps module codes to fragments for the OCR feature. DOC is the only code handled and yields a
 * new DocFragment on each call; every other code yields null. A single static instance is held:
 * newInstance always replaces it, while getInstance creates it only when absent. The class is
 * Parcelable but writes and reads nothing, so an unparcelled copy is a new empty object, not the
 * static instance.
 */
package com.lantelio.ocrsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.vikycapi.FlowConstants;

public class OcrSdkModuleFactory extends ModuleFactory<OcrSdkModuleFactory.ModuleKind> implements Parcelable {

    private static OcrSdkModuleFactory instance = null;

    /**
     * Replaces any existing instance, so earlier holders keep the old object.
     */
    public static synchronized OcrSdkModuleFactory newInstance() {
        createInstance();
        return instance;
    }

    protected static synchronized OcrSdkModuleFactory getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        instance = new OcrSdkModuleFactory();
    }

    private OcrSdkModuleFactory() { }

    public enum ModuleKind {
        DOC(0);

        /**
         * The code argument is accepted but not stored.
         */
        ModuleKind(int code) { }
    }

    @Override
    public ModuleFragment getModuleFragment(FlowConstants.ModuleCode moduleCode) {
        // Translates the flow-wide code into this module's own kind; unknown codes return null, so
        // callers must check for it.
        switch (moduleCode) {
            case DOC:
                return getModuleFragment(ModuleKind.DOC);
            default:
                return null;
        }
    }

    @Override
    public ModuleFragment getModuleFragment(ModuleKind moduleKind) {
        switch (moduleKind) {
            case DOC:
                // Each call builds a new fragment rather than reusing one.
                return new DocFragment();
        }

        return null;
    }

    /**
     * Nothing was written, so nothing is read back from the parcel.
     */
    protected OcrSdkModuleFactory(Parcel in) { }

    public static final Creator<OcrSdkModuleFactory> CREATOR = new Creator<OcrSdkModuleFactory>() {
        @Override public OcrSdkModuleFactory createFromParcel(Parcel in) { return new OcrSdkModuleFactory(in); }
        @Override public OcrSdkModuleFactory[] newArray(int size) { return new OcrSdkModuleFactory[size]; }
    };

    //<editor-fold desc="overriding from Parcelable">
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }
    //</editor-fold>
}
