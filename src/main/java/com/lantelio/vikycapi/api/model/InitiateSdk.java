/*
 * Gson models for the initiateSDK call. Req carries the API key, request id, redirect URL,
 * purpose, hash and customer id, plus a list of key/value metadata that addMetadataParam grows
 * after construction. Res returns session identifiers and times, OTP timeouts, consent and terms
 * text, client branding and license keys, along with a nested configuration object. Every Res
 * value other than that configuration is an unparsed string, so callers convert times, timeouts
 * and the show_logo flag themselves.
 */
package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public interface InitiateSdk {

    class Req {

        @SerializedName("api_key")
        private String apiKey;

        @SerializedName("request_id")
        private String requestId;

        @SerializedName("redirect_url")
        private String redirectUrl;

        private String purpose;

        private String hash;

        private List<MetaPair> metadata;

        @SerializedName("customer_id")
        private String customerId;

        /**
         * metadata always starts as an empty list. A request with no added pairs therefore sends
         * an empty array rather than leaving the key out.
         */
        public Req(String apiKey, String requestId, String redirectUrl,
                   String purpose, String hash, String customerId) {
            this.apiKey = apiKey;
            this.requestId = requestId;
            this.redirectUrl = redirectUrl;
            this.purpose = purpose;
            this.hash = hash;
            this.metadata = new ArrayList<>();
            this.customerId = customerId;
        }

        /**
         * Appends in call order and keeps duplicate keys.
         */
        public void addMetadataParam(String key, String value) {
            this.metadata.add(new MetaPair(key, value));
        }
    }

    class MetaPair {

        MetaPair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        String key;
        String value;
    }

    class Res {

        /**
         * Gson builds a nested ClientConfig object from sdk_config_json. Every other field in Res
         * is a plain string.
         */
        @SerializedName("sdk_config_json")
        private ClientConfig clientConfig;

        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("session_start_time")
        private String sessionStartTime;

        @SerializedName("session_end_time")
        private String sessionEndTime;

        /**
         * Both OTP timeouts arrive as strings; turning them into numbers is left to the caller.
         */
        @SerializedName("uidai_otp_timeout")
        private String uidaiOtpTimeout;

        @SerializedName("otp_timeout")
        private String otpTimeout;

        @SerializedName("consent_msg")
        private String consentMsg;

        @SerializedName("terms_and_conditions")
        private String termsAndConditions;

        @SerializedName("client_name")
        private String clientName;

        @SerializedName("frs_license_key")
        private String frsLicenseKey;

        @SerializedName("frs_scan_license_key")
        private String frsScanLicenseKey;

        @SerializedName("frs_face_license_key")
        private String frsFaceLicenseKey;

        @SerializedName("client_logo")
        private String clientLogo;

        /**
         * A string rather than a boolean, so the caller decides which values mean the logo is
         * shown.
         */
        @SerializedName("show_logo")
        private String showLogo;

        @SerializedName("wedo_consent_msg")
        private String wedoConsentMsg;

        @SerializedName("service_code")
        private String serviceCode;

        public String getShowLogo() {
            return showLogo;
        }

        public String getClientName() {
            return clientName;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSessionStartTime() {
            return sessionStartTime;
        }

        public String getSessionEndTime() {
            return sessionEndTime;
        }

        public ClientConfig getClientConfig() {
            return clientConfig;
        }

        public String getFrsLicenseKey() {
            return frsLicenseKey;
        }

        public String getFrsScanLicenseKey() {
            return frsScanLicenseKey;
        }

        public String getFrsFaceLicenseKey() {
            return frsFaceLicenseKey;
        }

        public String getClientLogo() {
            return clientLogo;
        }

        public String getWedoConsentMsg() {
            return wedoConsentMsg;
        }

        public String getOtpTimeout() {
            return otpTimeout;
        }

        public String getUidaiOtpTimeout() {
            return uidaiOtpTimeout;
        }

        public String getConsentMsg() {
            return consentMsg;
        }

        public String getTermsAndConditions() {
            return termsAndConditions;
        }

        public String getServiceCode() {
            return serviceCode;
        }
    }
}
