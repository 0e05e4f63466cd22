package com.lantelio.vikycapi.wedoapi.model;

/**
 * Asks for a new captcha for a Wedo session.
 */
public interface GetNewCaptcha {

    class Req {

        /**
         * The session uuid from Init. The request has the same shape as FetchCaptcha.
         */
        private String uuid;

        public Req(String uuid) {
            this.uuid = uuid;
        }
    }

    class Res extends WedoApiRes {

        private String captcha;

        public String getCaptcha() {
            return captcha;
        }
    }
}
