package com.lantelio.vikycapi.wedoapi.model;

/**
 * Sends the encrypted Aadhaar or VID number with the captcha text.
 */
public interface EnterAadhaar {

    class Req {

        /**
         * The session uuid returned by Init.Res.getUuid.
         */
        private String uuid;
        private String aadhaar;
        private String captcha;
        private String mode;

        public Req(String uuid, String aadhaar, String captcha, String mode) {
            this.uuid = uuid;
            this.aadhaar = aadhaar;
            this.captcha = captcha;
            this.mode = mode;
        }
    }

    class Res extends WedoApiRes {
    }
}
