package com.zennetia.android.sdk.transactionsdk;

/**
 * How a scan report ended; called off the UI thread.
 */
public interface SDKTransactionCallback {

    /**
     * Called only when the server answered with a 2xx status.
     */
    void onSuccess();

    /**
     * The server's HTTP status, or 0 when no answer came, and its message.
     */
    void onFailure(int code, String message);
}
