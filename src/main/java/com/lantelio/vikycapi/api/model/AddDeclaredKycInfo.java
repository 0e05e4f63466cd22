/*
 * Req can only be filled through its Builder: the constructor takes the five session fields, and
 * the chained setters add the edited person and document fields before build() returns it.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request shape for the addDeclaredKYCInfo endpoint: the KYC fields as the user edited them.
 */
public interface AddDeclaredKycInfo {

    class Req {

        @SerializedName("api_key")
        private String apiKey;

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("txn_id")
        private String txnId;

        /**
         * A primitive that the Builder constructor always sets, so it is always present in the
         * JSON.
         */
        @SerializedName("attempt_no")
        private int attemptNo;

        @SerializedName("document_id")
        private String documentId;

        /**
         * Fields without SerializedName keep their Java names as JSON keys; any left unset are
         * null and, by Gson's default, left out.
         */
        private String name;

        @SerializedName("father_name")
        private String fatherName;

        @SerializedName("mother_name")
        private String motherName;

        private String gender;

        private String dob;

        private String address;

        public static class Builder {

            /**
             * The one Req this builder fills; build() returns it, not a copy, so later setter
             * calls still change it.
             */
            private final Req req = new Req();

            /**
             * The session identifiers are required here, while every other field is optional.
             */
            public Builder(String apiKey, String sessionId, String userId, String txnId, int attemptNo) {
                req.apiKey = apiKey;
                req.sessionId = sessionId;
                req.userId = userId;
                req.txnId = txnId;
                req.attemptNo = attemptNo;
            }

            public Builder documentId(String documentId) {
                req.documentId = documentId;
                return this;
            }

            public Builder name(String name) {
                req.name = name;
                return this;
            }

            public Builder fatherName(String fatherName) {
                req.fatherName = fatherName;
                return this;
            }

            public Builder motherName(String motherName) {
                req.motherName = motherName;
                return this;
            }

            public Builder gender(String gender) {
                req.gender = gender;
                return this;
            }

            public Builder dob(String dob) {
                req.dob = dob;
                return this;
            }

            public Builder address(String address) {
                req.address = address;
                return this;
            }

            public Req build() {
                return req;
            }
        }
    }
}
