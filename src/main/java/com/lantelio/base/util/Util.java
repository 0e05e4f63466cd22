package com.lantelio.base.util;

import android.util.Patterns;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.vikycapi.api.ApiException;

import java.io.IOException;
import java.util.Locale;

/**
 * Helpers shared by the SDK modules.
 */
public final class Util {

    private static final String UNKNOWN_ERROR = "There seems to be an unknown issue. Please try again later.";

    private Util() {
    }

    public static String getLogTag(Object object) {
        return object.getClass().getSimpleName();
    }

    /**
     * The server's code for an ApiException, else 333.
     */
    public static int getErrorCode(Throwable throwable) {
        return throwable instanceof ApiException ? ((ApiException) throwable).getCode() : 333;
    }

    public static String getErrorMessage(Throwable throwable) {
        return throwable instanceof ApiException ? throwable.getMessage() : UNKNOWN_ERROR;
    }

    public static int getInitSdkErrorCode(Throwable throwable) {
        return getErrorCode(throwable);
    }

    /**
     * Like getErrorMessage, but a refused configuration also tells its reason.
     */
    public static String getInitSdkErrorMessage(Throwable throwable) {
        if (throwable instanceof InvalidFlowException || throwable instanceof ModuleNotAvailableException) {
            return throwable.getMessage();
        }
        return getErrorMessage(throwable);
    }

    /**
     * This SDK reads configurations of version 4.2 only.
     */
    public static boolean isValidConfigJsonVersion(String version) {
        return "4.2".equals(version);
    }

    /**
     * A network failure ends the flow on the bus with code 333; returns whether the throwable was
     * such a failure, so that the caller's own handling is skipped.
     */
    public static boolean fatalAndIoExceptionInterceptor(Throwable throwable, SdkBus sdkBus) {
        if (throwable instanceof IOException) {
            sdkBus.fatalException.onNext(new Pair<>(333, "Please check your internet connection and try again."));
            return true;
        }
        return false;
    }

    /*
     * The verify* checks below return the message to show for a wrong value, or null when the value
     * is acceptable.
     */

    /** An Indian mobile number: ten digits, the first 6 to 9. */
    public static String verifyMobileNumber(String mobileNumber) {
        if (mobileNumber == null || mobileNumber.trim().isEmpty()) {
            return "Please enter mobile number.";
        }
        return mobileNumber.matches("[6-9][0-9]{9}") ? null : "Please enter a valid 10 digit mobile number.";
    }

    public static String verifyEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return "Please enter email.";
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : "Please enter a valid email.";
    }

    /** The one-time code sent by mobile or email: six digits. */
    public static String verifyOtp(String otp) {
        if (otp == null || otp.trim().isEmpty()) {
            return "Please enter OTP.";
        }
        return otp.matches("[0-9]{6}") ? null : "OTP should be of 6 digits.";
    }

    public static String verifyName(String name) {
        if (name.trim().isEmpty()) {
            return "Name should not be empty.";
        }
        return name.matches("[A-Za-z][A-Za-z .']*") ? null : "Name should contain only letters.";
    }

    public static String verifyGender(String gender) {
        switch (gender.trim().toUpperCase(Locale.UK)) {
            case "M":
            case "F":
            case "T":
            case "MALE":
            case "FEMALE":
            case "TRANSGENDER":
                return null;
            default:
                return "Gender should be MALE, FEMALE or TRANSGENDER.";
        }
    }

    /** Twelve digits (spaces allowed), not starting with 0 or 1; the check digit is not verified. */
    public static String verifyAadhaarNumberNoVh(String aadhaarNumber) {
        return aadhaarNumber.replace(" ", "").matches("[2-9][0-9]{11}") ? null : "Invalid Aadhaar number!";
    }

    /** Five letters, four digits and a letter, e.g. ABCDE1234F. */
    public static String verifyPanNumber(String panNumber) {
        return panNumber.matches("[A-Z]{5}[0-9]{4}[A-Z]") ? null : "Invalid PAN number!";
    }

    /** A letter and seven digits, e.g. J8369854. */
    public static String verifyPassportNumber(String passportNumber) {
        return passportNumber.matches("[A-Z][0-9]{7}") ? null : "Invalid passport number!";
    }

    /** Three letters and seven digits, e.g. ABC1234567. */
    public static String verifyVoterId(String voterId) {
        return voterId.matches("[A-Z]{3}[0-9]{7}") ? null : "Invalid Voter Id number!";
    }

    /** The year of a dd/MM/yyyy (or dd-MM-yyyy) date or of a bare year; null for null. */
    public static String getYearFromDate(String date) {
        if (date == null) {
            return null;
        }
        String[] parts = date.trim().split("[/\\-]");
        return parts[parts.length - 1];
    }
}
