package com.zennetia.android.sdk.facesdk.support;

/**
 * Texts of the face SDK.
 */
public final class Utility {

    /**
     * The blink prompts; FaceSDKSettings.eyeBlinkMessage picks one, counting from 1.
     */
    public static final String[] EYE_BLINK_MESSAGES = {
            "Blink your eyes",
            "Please blink",
            "Close and open your eyes"
    };

    /**
     * Private because the class holds only constants and is never instantiated.
     */
    private Utility() {
    }
}
