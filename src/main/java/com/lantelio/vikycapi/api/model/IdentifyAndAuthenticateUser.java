/*
 * Holds the body of one identity-and-OTP request, which Gson writes as JSON under the snake_case
 * keys its annotations give.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request shape for the identifyAndAuthenticateUser endpoint (generate, resend and validate OTP).
 */
public interface IdentifyAndAuthenticateUser {

    class Req {

        @SerializedName("api_key")
        private String apiKey;

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("id_type")
        private String idType;

        @SerializedName("id_value")
        private String idValue;

        private String otp;

        /**
         * All five values are fixed here and the class has no setters. With Gson's default
         * settings a null argument, such as otp on a request that carries none, leaves its key out
         * of the JSON.
         */
        public Req(String apiKey, String sessionId, String idType, String idValue, String otp) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
            this.idType = idType;
            this.idValue = idValue;
            this.otp = otp;
        }
    }
}
