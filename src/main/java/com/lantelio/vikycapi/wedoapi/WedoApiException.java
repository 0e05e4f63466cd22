package com.lantelio.vikycapi.wedoapi;

/**
 * A non-zero code from the Wedo API, with its message.
 */
public class WedoApiException extends Exception {

    /**
     * Kept from the reply's code so callers can branch on the number rather than on the message
     * text.
     */
    private final int code;

    public WedoApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
