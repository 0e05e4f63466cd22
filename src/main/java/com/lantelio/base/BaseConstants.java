package com.lantelio.base;

/**
 * Value sets shared by the SDK modules.
 */
public interface BaseConstants {

    /**
     * The channel an OTP goes to: mobile number or email.
     */
    enum OtpType {
        MOB_NO, EMAIL
    }

    enum KycResult {
        SUCCESS, FATAL
    }

    enum AadhaarDocType {
        EAADHAAR, UIDAI_PORTAL_XML_IDO, UIDAI_PORTAL_XML_WEDO
    }
}
