package com.lantelio.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Patterns;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the SDK modules.
 */
public final class Util {

    private static final String UNKNOWN_ERROR = "There seems to be an unknown issue. Please try again later.";
    private static final String NETWORK_ERROR = "Please check your internet connection and try again.";

    /** Verhoeff check tables: products in the dihedral group D5, and the position permutation. */
    private static final int[][] VERHOEFF_D = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 0, 6, 7, 8, 9, 5}, {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
            {3, 4, 0, 1, 2, 8, 9, 5, 6, 7}, {4, 0, 1, 2, 3, 9, 5, 6, 7, 8}, {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
            {6, 5, 9, 8, 7, 1, 0, 4, 3, 2}, {7, 6, 5, 9, 8, 2, 1, 0, 4, 3}, {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
            {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}};
    private static final int[][] VERHOEFF_P = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 5, 7, 6, 2, 8, 3, 0, 9, 4}, {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
            {8, 9, 1, 6, 0, 4, 3, 5, 2, 7}, {9, 4, 5, 3, 1, 2, 6, 8, 7, 0}, {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
            {2, 7, 9, 3, 8, 0, 6, 4, 1, 5}, {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}};

    private Util() {
    }

    public static String getLogTag(Object object) {
        return object.getClass().getSimpleName();
    }

    /**
     * The server's code for an ApiException, else 333.
     */
    public static int getErrorCode(Throwable throwable) {
        // Every other throwable, network errors included, gives 333.
        return throwable instanceof ApiException ? ((ApiException) throwable).getCode() : 333;
    }

    public static String getErrorMessage(Throwable throwable) {
        // Only an ApiException's own message reaches the user; anything else gets the generic
        // text.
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
        // Exact string match, so "4.20" or " 4.2" is refused.
        return "4.2".equals(version);
    }

    public static boolean isBlank(String text) {
        // Whitespace only counts as blank, e.g. "  ".
        return text == null || text.trim().isEmpty();
    }

    /**
     * The file's bytes as Base64, e.g. a scanned document's JPEG.
     */
    public static String convertFilePathToBase64(String path) throws IOException {
        // Reads the whole file into memory at once.
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Bad Base64 makes decode throw IllegalArgumentException; bytes that are no image give a
        // null bitmap.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap as a Base64 JPEG.
     */
    public static String encodeTobase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG with the least loss; JPEG keeps no alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A network failure is told to the user in a popup; true when the error was one.
     */
    public static boolean ioExceptionInterceptor(Throwable throwable, SdkBus sdkBus) {
        if (!(throwable instanceof IOException)) {
            return false;
        }
        // Every IOException gets the same network message, whatever its cause.
        sdkBus.showPopup.onNext(new Pair<>(NETWORK_ERROR, null));
        return true;
    }

    /**
     * Like ioExceptionInterceptor; an error that is no reply of the API (the app's own fault)
     * also ends the SDK as fatal. True when the error was handled here.
     */
    public static boolean fatalAndIoExceptionInterceptor(Throwable throwable, SdkBus sdkBus) {
        if (ioExceptionInterceptor(throwable, sdkBus)) {
            return true;
        }
        // Only RuntimeExceptions end the SDK; any other error is left to the caller, which gets
        // false.
        if (throwable instanceof RuntimeException) {
            // Code and message come from getErrorCode and getErrorMessage, so a non-API error
            // reports 333 and the generic text.
            sdkBus.fatalException.onNext(new Pair<>(getErrorCode(throwable), getErrorMessage(throwable)));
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
        // Exactly ten digits with no prefix or spaces, e.g. 9876543210 passes, 09876543210 and
        // 5876543210 fail.
        return mobileNumber.matches("[6-9][0-9]{9}") ? null : "Please enter a valid 10 digit mobile number.";
    }

    public static String verifyEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return "Please enter email.";
        }
        // Matched untrimmed, so surrounding spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : "Please enter a valid email.";
    }

    /** The one-time code sent by mobile or email: six digits. */
    public static String verifyOtp(String otp) {
        if (otp == null || otp.trim().isEmpty()) {
            return "Please enter OTP.";
        }
        // Matched untrimmed, so " 123456" fails.
        return otp.matches("[0-9]{6}") ? null : "OTP should be of 6 digits.";
    }

    public static String verifyName(String name) {
        if (name.trim().isEmpty()) {
            return "Name should not be empty.";
        }
        // Must start with a letter, then letters, spaces, dots and apostrophes, e.g. "A. B'C"
        // passes, "J2" fails.
        return name.matches("[A-Za-z][A-Za-z .']*") ? null : "Name should contain only letters.";
    }

    public static String verifyGender(String gender) {
        // Locale.UK is fixed so upper-casing does not depend on the device locale. One-letter
        // codes and full words both pass in any case, e.g. "female".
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
        // Spaces are removed first, so "2345 6789 0123" passes.
        return aadhaarNumber.replace(" ", "").matches("[2-9][0-9]{11}") ? null : "Invalid Aadhaar number!";
    }

    /** Five letters, four digits and a letter, e.g. ABCDE1234F. */
    public static String verifyPanNumber(String panNumber) {
        // Upper case only, so "abcde1234f" fails.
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
        // Splits on / or -, and the last part is taken whatever it holds, e.g. "01/02/1990" and
        // "1990" both give "1990".
        String[] parts = date.trim().split("[/\\-]");
        return parts[parts.length - 1];
    }

    /**
     * An Aadhaar number has 12 digits, not starting with 0 or 1; a VID has 16. Both end in a
     * Verhoeff check digit. Null when valid, else the error to show.
     */
    public static String verifyAadhaarVidNumber(String number) {
        // A VID may start with any digit; a 12-digit Aadhaar number may not start with 0 or 1.
        if (!number.matches("[2-9][0-9]{11}|[0-9]{16}")) {
            return "Please enter a valid 12 digit Aadhaar or 16 digit VID number.";
        }
        int check = 0;
        // Digits are taken from the right; position i picks permutation row i mod 8, and a valid
        // number leaves the chain at 0.
        for (int i = 0; i < number.length(); i++) {
            // The regex above guarantees a character 0-9, so this is the digit's value.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            check = VERHOEFF_D[check][VERHOEFF_P[i % 8][digit]];
        }
        return check == 0 ? null : "Invalid Aadhaar/VID number.";
    }

    /**
     * Downloads the images, scaled by the given factor, in the order of their urls.
     */
    public static Observable<List<Bitmap>> createLoadImageCompletable(float scale, String... urls) {
        // Nothing is downloaded until subscribed, on the subscriber's scheduler. Emits one list of
        // all images, or an error if any url fails.
        return Observable.fromCallable(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (String url : urls) {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for data that is no image; throwing here errors the
                    // whole list.
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + url);
                    }
                    // Scale 0.5 on a 400x300 image gives 200x150; true asks for filtered scaling.
                    // A side that rounds to 0 makes createScaledBitmap throw.
                    bitmaps.add(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true));
                }
            }
            return bitmaps;
        });
    }
}
