/*
 * Turns a result code and Bundle sent back from a scan into a success or failure call on the
 * callback supplied at construction.
 */
package com.zennetia.android.sdk.scanid.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.zennetia.android.sdk.scanid.callback.OctusResultCallback;

public final class ScanResultReceiver extends ResultReceiver {

    private OctusResultCallback octusResultCallback;

    public ScanResultReceiver(final Handler handler, final OctusResultCallback resultCallBack) {
        super(handler);
        // The callback must be non-null, because codes 1001 and 1002 call it without checking.
        this.octusResultCallback = resultCallBack;
    }

    // 1001 delivers the scanned data, 1002 an error code; other codes are ignored
    @Override
    protected final void onReceiveResult(final int resultCode, final Bundle resultData) {
        // When a Handler was supplied, ResultReceiver runs this method on that handler's thread,
        // so the callbacks also run there.
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1001:
                // resultData must be non-null for codes 1001 and 1002. A Bundle without the key
                // yields null, which is passed on unchanged.
                OctusResult parcelableExtra = resultData.getParcelable("SCANNED_DATA");
                octusResultCallback.onScanSuccess(parcelableExtra);
                break;
            case 1002:
                String string = resultData.getString("ERROR_CODE");
                octusResultCallback.onScanFailure(string);
                break;
            default:
                break;
        }

    }

}
