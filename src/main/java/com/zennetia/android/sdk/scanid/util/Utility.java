/*
 * Gathers constants shared across the scanner: string names, integer status codes for scan
 * outcomes, and small enums for alert, language, capture and side options. Status codes fall into
 * three groups: 0 for no ID detected, 1 to 29 for scan and comparison states, and 101 to 106 for
 * failures. No value is repeated, so each code has one meaning.
 */
package com.zennetia.android.sdk.scanid.util;

/**
 * Class containing app constants
 */

public class Utility {


    /**
     * Each string equals its constant name except the two RESULT_ ones, whose values drop that
     * prefix; for example, RESULT_ERROR_CODE is "ERROR_CODE".
     */
    public static final String CALLBACK = "CALLBACK";
    public static final String CLASS_REFERENCE = "CLASS_REFERENCE";
    public static final String SETTINGS = "SETTINGS";
    public static final String RESULT_SCANNED_DATA = "SCANNED_DATA";
    public static final String RESULT_ERROR_CODE = "ERROR_CODE";
    //Scanner logging statuses
    public static final int LOG_STATUS_ID_TOO_FAR = 1;
    public static final int LOG_STATUS_ID_TOO_CLOSE = 2;
    public static final int LOG_STATUS_ID_CLOSE_TO_TOP = 3;
    public static final int LOG_STATUS_ID_CLOSE_TO_BOTTOM = 4;
    public static final int LOG_STATUS_ID_UNDER_EXPOSED = 5;
    public static final int LOG_STATUS_ID_OVER_EXPOSED = 6;
    public static final int LOG_STATUS_ID_NOT_CLEAR = 7;
    public static final int LOG_STATUS_STABLE_ID_DETECTED = 8;
    public static final int LOG_STATUS_ID_AUTO_CAPTURED_SUCCESS = 9;
    public static final int LOG_STATUS_ID_MANUAL_CAPTURED_SUCCESS = 10;
    public static final int LOG_STATUS_ID_NOT_CAPTURED = 11;
    public static final int LOG_STATUS_FRONT_ID_SUCCESS = 12;
    public static final int LOG_STATUS_BACK_ID_SUCCESS = 13;
    public static final int LOG_STATUS_FRONT_ID_UNSUCCESS = 14;
    public static final int LOG_STATUS_BACK_ID_UNSUCCESS = 15;
    public static final int LOG_STATUS_ID_ASPECT_RATIO_INCORRECT = 16;
    //After comparison statuses
    public static final int LOG_STATUS_ID_DATA_MATCHED = 17;
    public static final int LOG_STATUS_ID_PREV_DATA_UNMATCHED = 18;
    public static final int LOG_STATUS_SKIPPED_FRAME = 19;
    public static final int LOG_STATUS_ID_IMAGE_NOT_DETECTED = 20;
    public static final int LOG_STATUS_SCAN_WRONG_ORIENTATION = 21;
    public static final int LOG_STATUS_ID_DATA_MISSING = 22;
    public static final int LOG_STATUS_ID_FRONT_DATA_NOT_EXTRACTED = 23;
    public static final int LOG_STATUS_ID_BACK_DATA_NOT_EXTRACTED = 24;
    public static final int LOG_STATUS_ID_FACE_NOT_CAPTURED = 25;
    public static final int LOG_STATUS_TIMEOUT = 26;
    public static final int LOG_STATUS_FACE_DETECTOR_NOT_AVAILABLE = 27;
    public static final int LOG_STATUS_TEXT_DETECTOR_NOT_AVAILABLE = 28;
    public static final int LOG_STATUS_BARCODE_DETECTOR_NOT_AVAILABLE = 29;
    /**
     * This one is numbered 106, after the failure codes 101 to 105 below rather than after 29, so
     * a check on the range 17 to 29 does not include it.
     */
    public static final int LOG_STATUS_ID_SPECIFICATION_NOT_FOUND = 106;
    //Failure Reason
    public static final int LOG_STATUS_LICENCE_INVALID = 101;
    public static final int LOG_STATUS_LICENCE_EXPIRED = 102;
    public static final int LOG_STATUS_CAMERA_PREVIEW_NOT_FOUND = 103;
    public static final int LOG_STATUS_CAMERA_PERMISSION_DENIED = 104;
    public static final int LOG_STATUS_SCAN_INTERRUPTED = 105;
    //ID not detected status
    public static final int LOG_STATUS_NO_ID_DETECTED = 0;

    private final String name = null;

    public enum Alert {
        SOUND,
        VIBRATION,
        NONE,
        /**
         * SOUND_VIBRATION is a constant of its own, not a combination of the SOUND and VIBRATION
         * values.
         */
        SOUND_VIBRATION
    }

    public enum Language {
        FR,  // French
        EN,  // English
        ES,  // Spanish
        HI,   // Hindi
        AR   // Arabic
    }

    public enum DataPoints {
        ALL,
        ANY
    }

    public enum ScanMode{ AUTO, MANUAL}
    public enum SubType{OCR,QR_CODE,MRZ,PDF417}

    /**
     * FRONT_BACK is a value of its own, so a check for FRONT alone will not match it.
     */
    public enum Side{FRONT,BACK,FRONT_BACK}
    public enum Orientation {FLAT_TO_SURFACE, ALL_ANGLES}
    public enum Status{YES,NO}

}
