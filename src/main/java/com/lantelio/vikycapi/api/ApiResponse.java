package com.lantelio.vikycapi.api;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of every API call: a status block and the call's data.
 */
public class ApiResponse<T> {

    /**
     * This is null when the reply has no "status" object.
     */
    @SerializedName("status")
    private ResponseStatus responseStatus;

    @SerializedName("data")
    private T responseData;

    public T getResponseData() {
        return responseData;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public static class ResponseStatus {

        private Status status;
        /**
         * Gson leaves this at 0 when the reply has no code.
         */
        private int code;
        private String message;

        public Status getStatus() {
            return status;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public enum Status {
            SUCCESS, FAIL
        }
    }

    /**
     * Data of the calls that answer with their status only.
     */
    public static class EmptyResponseData {
    }
}
