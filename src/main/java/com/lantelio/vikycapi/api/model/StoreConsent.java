/*
 * Carries one consent record: the text the user agreed to and what it covers, tied to a session,
 * user and transaction, and written as JSON under snake_case keys.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request shape for the storeConsent endpoint.
 */
public interface StoreConsent {

    class Req {

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("txn_id")
        private String txnId;

        @SerializedName("consent_text")
        private String consentText;

        @SerializedName("consent_for")
        private ConsentFor consentFor;

        public Req(String sessionId, String userId, String txnId, String consentText,
                   ConsentFor consentFor) {
            this.sessionId = sessionId;
            this.userId = userId;
            this.txnId = txnId;
            this.consentText = consentText;
            this.consentFor = consentFor;
        }
    }

    /**
     * Gson writes an enum by its constant name, so consent_for goes out as "KYC" or "WEDO";
     * renaming a constant changes what is sent.
     */
    enum ConsentFor {
        KYC, WEDO
    }
}
