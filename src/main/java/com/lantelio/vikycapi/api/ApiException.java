package com.lantelio.vikycapi.api;

/**
 * A FAIL status from the server, with its code and message.
 */
public class ApiException extends Exception {

    /**
     * The server's status code, kept separate from the message that getMessage() returns.
     */
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
