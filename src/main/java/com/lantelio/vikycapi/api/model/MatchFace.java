/*
 * Describes the face-match call. Req carries the session, user and transaction ids, the selfie
 * with its format and the capture location, all written as JSON strings under snake_case keys. Res
 * declares no fields, so a parsed reply exposes nothing.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request and response shapes for the matchFace endpoint.
 */
public interface MatchFace {

    class Req {

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("txn_id")
        private String txnId;

        private String selfie;

        @SerializedName("image_format")
        private String imageFormat;

        private String latitude;

        private String longitude;

        /**
         * Every value is passed in and none can change afterwards; latitude and longitude go out
         * as text, not numbers.
         */
        public Req(String sessionId, String userId, String txnId, String selfie, String imageFormat,
                   String latitude, String longitude) {
            this.sessionId = sessionId;
            this.userId = userId;
            this.txnId = txnId;
            this.selfie = selfie;
            this.imageFormat = imageFormat;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    class Res {
    }
}
