/*
 * Gson turns an ApiRequest into a JSON object holding a headers object and a data object of the
 * generic payload type; the Headers builder fills the five header keys one setter at a time.
 */
package com.lantelio.vikycapi.api;

import com.google.gson.annotations.SerializedName;

/**
 * Body of every API call: the headers naming the client and function, and the call's data.
 */
public class ApiRequest<T> {

    private Headers headers;
    private T data;

    public ApiRequest(Headers headers, T data) {
        this.headers = headers;
        this.data = data;
    }

    /**
     * Each field maps to a snake_case JSON key, and the builder may set any subset of them.
     */
    public static class Headers {

        @SerializedName("client_code")
        private String clientCode;

        @SerializedName("sub_client_code")
        private String subClientCode;

        @SerializedName("channel_version")
        private String channelVersion;

        @SerializedName("function_code")
        private String functionCode;

        @SerializedName("function_sub_code")
        private String functionSubCode;

        public static class Builder {

            /**
             * build() returns this same object, so a setter called afterwards still changes the
             * built headers; unset fields stay null and, by Gson's default, are left out of the
             * JSON.
             */
            private final Headers headers = new Headers();

            public Builder clientCode(String clientCode) {
                headers.clientCode = clientCode;
                return this;
            }

            public Builder subClientCode(String subClientCode) {
                headers.subClientCode = subClientCode;
                return this;
            }

            public Builder channelVersion(String channelVersion) {
                headers.channelVersion = channelVersion;
                return this;
            }

            public Builder functionCode(String functionCode) {
                headers.functionCode = functionCode;
                return this;
            }

            public Builder functionSubCode(String functionSubCode) {
                headers.functionSubCode = functionSubCode;
                return this;
            }

            public Headers build() {
                return headers;
            }
        }
    }
}
