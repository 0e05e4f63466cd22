/*
 * Gson model for the updateTransactionStatus request body, which sends location, session, user,
 * transaction and API key values under snake_case keys.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

public interface UpdateTransactionStatus {

    class Req {
        /**
         * All five parameters are Strings, so passing them in the wrong order still compiles. The
         * order is location, sessionId, userId, txnId, apiKey.
         */
        public Req(String location, String sessionId, String userId, String txnId, String apiKey) {
            this.location = location;
            this.sessionId = sessionId;
            this.userId = userId;
            this.txnId = txnId;
            this.apiKey = apiKey;
        }

        @SerializedName("location")
        private String location;

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("txn_id")
        private String txnId;

        @SerializedName("api_key")
        private String apiKey;
    }

}
