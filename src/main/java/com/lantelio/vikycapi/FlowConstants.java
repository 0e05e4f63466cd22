package com.lantelio.vikycapi;

/**
 * Names shared with the server's flow configuration.
 */
public interface FlowConstants {

    /**
     * One code per module screen; the flow nodes of the client configuration name their module by
     * these names.
     */
    enum ModuleCode {
        /**
         * Flow nodes match these constants by name, so renaming a constant breaks configurations
         * that use the old name.
         */
        PRODUCT_SELECT, CONSENT, OTP, AADHAAR_XML_WEDO, WEDO_OTP, UPLOAD_DOC, DOC, VIDEO_CAPTURE,
        VERIFY_DETAILS, DATA_COMPARE, MESSAGE, RESULT
    }
}
