package com.zennetia.android.sdk.scanid.callback;

import com.zennetia.android.sdk.scanid.response.OctusResult;

/**
 * The host's side of a scan: the scanned data, or the error code (e.g. "806", an invalid licence).
 */
public interface OctusResultCallback {

    void onScanSuccess(OctusResult result);

    /**
     * Codes arrive here as strings, not as Forus's int codes.
     */
    void onScanFailure(String errorCode);
}
