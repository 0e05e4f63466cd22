package com.lantelio.vikycapi.wedoapi.model;

/**
 * Starts a Wedo session; the reply carries its uuid and the first captcha image.
 */
public interface Init {

    class Req {

        private String timestamp;

        public Req(String timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * getUuid identifies the session in every later request: EnterAadhaar, EnterOtp, FetchCaptcha
     * and GetNewCaptcha.
     */
    class Res extends WedoApiRes {

        private String uuid;
        private String captcha;

        public String getUuid() {
            return uuid;
        }

        public String getCaptcha() {
            return captcha;
        }
    }
}
