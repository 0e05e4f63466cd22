package com.zennetia.android.sdk.forus;

/**
 * Receives the outcome of a face capture started with Forus.run(), on the main thread.
 */
public interface ForusCallbackResponse {

    /**
     * The face was captured and saved; whether the blink or smile step passed is in the result.
     */
    void onSuccess(ForusResult forusResult);

    /**
     * No face was captured; the code is one of Forus's error codes.
     */
    void onError(int responseCode, String responseMsg);
}
