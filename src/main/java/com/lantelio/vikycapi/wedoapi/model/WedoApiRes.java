package com.lantelio.vikycapi.wedoapi.model;

/**
 * Common part of every Wedo reply: code 0 means success.
 */
public class WedoApiRes {

    /**
     * Gson leaves 0 when the key is missing, and 0 reads as success.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
