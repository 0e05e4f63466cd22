/*
 * Builds the body of one document-processing request. The document itself travels as a string
 * field beside its type, format, file name and share code, together with the session, user and
 * transaction ids and the contact details, under the snake_case keys its annotations name.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request shape for the processKYCDocument endpoint.
 */
public interface ProcessKycDocument {

    class Req {

        @SerializedName("api_key")
        private String apiKey;

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("txn_id")
        private String txnId;

        @SerializedName("doc_type")
        private String docType;

        private String document;

        @SerializedName("share_code")
        private String shareCode;

        @SerializedName("doc_format")
        private String docFormat;

        @SerializedName("file_name")
        private String fileName;

        private String mobile;

        private String email;

        /**
         * The eleven arguments are positional and all Strings, so callers must keep the order
         * apiKey, sessionId, userId, txnId, docType, document, shareCode, docFormat, fileName,
         * mobile, email; two swapped values still compile.
         */
        public Req(String apiKey, String sessionId, String userId, String txnId, String docType,
                   String document, String shareCode, String docFormat, String fileName,
                   String mobile, String email) {
            this.apiKey = apiKey;
            this.sessionId = sessionId;
            this.userId = userId;
            this.txnId = txnId;
            this.docType = docType;
            this.document = document;
            this.shareCode = shareCode;
            this.docFormat = docFormat;
            this.fileName = fileName;
            this.mobile = mobile;
            this.email = email;
        }
    }
}
