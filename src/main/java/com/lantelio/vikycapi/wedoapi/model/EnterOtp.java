package com.lantelio.vikycapi.wedoapi.model;

/**
 * Sends the OTP and security code; the reply carries the offline KYC XML.
 */
public interface EnterOtp {

    class Req {

        private String uuid;
        private String otp;
        private String code;

        public Req(String uuid, String otp, String code) {
            this.uuid = uuid;
            this.otp = otp;
            this.code = code;
        }
    }

    class Res extends WedoApiRes {

        /**
         * Gson leaves this null if the reply has no xml key, so check getCode before reading it.
         */
        private String xml;

        public String getXml() {
            return xml;
        }
    }
}
