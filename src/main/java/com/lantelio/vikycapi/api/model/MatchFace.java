package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request and response shapes for the matchFace endpoint.
 */
public interface MatchFace {

    class Req {

        @SerializedName("api_key")
        private String apiKey;

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("txn_id")
        private String txnId;

        @SerializedName("option_code")
        private String optionCode;

        @SerializedName("sub_option_code")
        private String subOptionCode;

        private String selfie;

        public Req(String apiKey, String sessionId, String userId, String txnId, String optionCode,
                   String subOptionCode, String selfie) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
            this.userId = userId;
            this.txnId = txnId;
            this.optionCode = optionCode;
            this.subOptionCode = subOptionCode;
            this.selfie = selfie;
        }
    }

    class Res {
    }
}
