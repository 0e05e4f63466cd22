package com.zennetia.android.sdk.forus;

import android.os.Parcel;

import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;

/**
 * The face capture's result as Forus hands it to its caller: a FaceSDKResult under the name its
 * callback uses.
 */
public class ForusResult extends FaceSDKResult {

    protected ForusResult(Parcel in) {
        super(in);
    }

    /**
     * Copies the result through its own parcel format.
     */
    static ForusResult of(FaceSDKResult result) {
        Parcel parcel = Parcel.obtain();
        try {
            result.writeToParcel(parcel, 0);
            // Rewinds to the start so the constructor reads what writeToParcel just wrote.
            parcel.setDataPosition(0);
            return new ForusResult(parcel);
        } finally {
            // Recycled even if reading throws. The new result must not keep any reference to this
            // parcel.
            parcel.recycle();
        }
    }
}
