package com.lantelio.vikycapi.wedoapi.model;

/**
 * Fetches the captcha of a Wedo session again.
 */
public interface FetchCaptcha {

    class Req {

        /**
         * The uuid of an existing session, as returned by Init.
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
