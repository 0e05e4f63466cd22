/*
 * Req is made only through its Builder, which takes the three session ids up front and fills the
 * rest with chained setters. Those cover the option and operation codes with their statuses, the
 * timings, the partner response, the person and document fields, and any number of captured files
 * as OperationData entries. build() then hands back the filled object.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request shape for the addOperationInfo endpoint: one step of a KYC option with its status, the
 * fields read from the document and the images taken.
 */
public interface AddOperationInfo {

    /**
     * Gson writes each field under its SerializedName key or, without one, its Java name; String
     * fields left unset are null and are omitted under Gson's default settings.
     */
    class Req {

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

        @SerializedName("option_status")
        private String optionStatus;

        @SerializedName("operation_code")
        private String operationCode;

        @SerializedName("operation_status")
        private String operationStatus;

        /**
         * A primitive int, so it is sent even when unset, with the value 0.
         */
        @SerializedName("operation_status_code")
        private int operationStatusCode;

        /**
         * Also a primitive: an unset attempt number goes out as 0, unlike the String fields, which
         * are dropped.
         */
        @SerializedName("attempt_no")
        private int attemptNo;

        @SerializedName("partner_code")
        private String partnerCode;

        /**
         * Times travel as strings; the builder stores them as given, with no parsing or format
         * check.
         */
        @SerializedName("txn_start_time")
        private String txnStartTime;

        @SerializedName("txn_end_time")
        private String txnEndTime;

        private String name;

        @SerializedName("father_name")
        private String fatherName;

        @SerializedName("mother_name")
        private String motherName;

        @SerializedName("doc_type")
        private String docType;

        @SerializedName("document_id")
        private String documentId;

        private String gender;

        private String dob;

        private String address;

        @SerializedName("date_of_issue")
        private String dateOfIssue;

        @SerializedName("place_of_issue")
        private String placeOfIssue;

        @SerializedName("date_of_expiry")
        private String dateOfExpiry;

        @SerializedName("doc_face")
        private String docFace;

        /**
         * phone and email are sent as given, without any format check.
         */
        private String phone;

        private String email;

        @SerializedName("partner_response_code")
        private String partnerResponseCode;

        @SerializedName("partner_response_status")
        private String partnerResponseStatus;

        /**
         * Starts empty rather than null, so the JSON always holds an operation_data array, and it
         * is [] when no file was added.
         */
        @SerializedName("operation_data")
        private List<OperationData> operationData = new ArrayList<>();

        public static class Builder {

            /**
             * build() returns this object itself, so calls made after build() still alter the
             * returned request, and two build() calls give the same instance.
             */
            private final Req req = new Req();

            /**
             * The session, user and transaction ids are the only fields the builder requires, and
             * none is checked for null.
             */
            public Builder(String sessionId, String userId, String txnId) {
                req.sessionId = sessionId;
                req.userId = userId;
                req.txnId = txnId;
            }

            /**
             * Option and operation codes and statuses are free strings; nothing here limits them
             * to known values.
             */
            public Builder optionCode(String optionCode) {
                req.optionCode = optionCode;
                return this;
            }

            public Builder subOptionCode(String subOptionCode) {
                req.subOptionCode = subOptionCode;
                return this;
            }

            public Builder optionStatus(String optionStatus) {
                req.optionStatus = optionStatus;
                return this;
            }

            public Builder operationCode(String operationCode) {
                req.operationCode = operationCode;
                return this;
            }

            public Builder operationStatus(String operationStatus) {
                req.operationStatus = operationStatus;
                return this;
            }

            public Builder operationStatusCode(int operationStatusCode) {
                req.operationStatusCode = operationStatusCode;
                return this;
            }

            public Builder attemptNo(int attemptNo) {
                req.attemptNo = attemptNo;
                return this;
            }

            public Builder partnerCode(String partnerCode) {
                req.partnerCode = partnerCode;
                return this;
            }

            public Builder txnStartTime(String txnStartTime) {
                req.txnStartTime = txnStartTime;
                return this;
            }

            public Builder txnEndTime(String txnEndTime) {
                req.txnEndTime = txnEndTime;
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

            public Builder docType(String docType) {
                req.docType = docType;
                return this;
            }

            public Builder documentId(String documentId) {
                req.documentId = documentId;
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

            public Builder dateOfIssue(String dateOfIssue) {
                req.dateOfIssue = dateOfIssue;
                return this;
            }

            public Builder placeOfIssue(String placeOfIssue) {
                req.placeOfIssue = placeOfIssue;
                return this;
            }

            public Builder dateOfExpiry(String dateOfExpiry) {
                req.dateOfExpiry = dateOfExpiry;
                return this;
            }

            public Builder docFace(String docFace) {
                req.docFace = docFace;
                return this;
            }

            public Builder phone(String phone) {
                req.phone = phone;
                return this;
            }

            public Builder email(String email) {
                req.email = email;
                return this;
            }

            /**
             * partnerResponseCode is a String while operationStatusCode is an int, so the two
             * codes are set through different types.
             */
            public Builder partnerResponseCode(String partnerResponseCode) {
                req.partnerResponseCode = partnerResponseCode;
                return this;
            }

            public Builder partnerResponseStatus(String partnerResponseStatus) {
                req.partnerResponseStatus = partnerResponseStatus;
                return this;
            }

            /**
             * Appends one file; repeated calls send several.
             */
            public Builder operationData(String name, String format, String data, String path) {
                // Entries keep call order: adding a front image and then a back image yields a
                // two-element array with the front first.
                req.operationData.add(new OperationData(name, format, data, path));
                return this;
            }

            public Req build() {
                return req;
            }
        }
    }

    /**
     * One captured file, with its name, format, content string and path, serialized under those
     * four field names.
     */
    class OperationData {

        private String name;
        private String format;
        private String data;
        private String path;

        /**
         * Package-private, so code outside this package adds entries only through
         * Builder.operationData.
         */
        OperationData(String name, String format, String data, String path) {
            this.name = name;
            this.format = format;
            this.data = data;
            this.path = path;
        }
    }
}
