package com.zennetia.android.sdk.scanid.callback;

import com.zennetia.android.sdk.scanid.response.OctusResult;

/**
 * Each of the three outcomes delivers its details as an OctusResult.
 */
public interface ResultCallback2 {
    public void onSuccess(OctusResult reason);

    public void onFailure(OctusResult reason);

    public void onError(OctusResult reason);
}
