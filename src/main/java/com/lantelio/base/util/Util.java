package com.lantelio.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
     * A network failure is told to the user in a popup; true when the error was one.
     */
    public static boolean ioExceptionInterceptor(Throwable throwable, SdkBus sdkBus) {
        if (!(throwable instanceof IOException)) {
            return false;
        }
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
        if (throwable instanceof RuntimeException) {
            sdkBus.fatalException.onNext(new Pair<>(getErrorCode(throwable), getErrorMessage(throwable)));
            return true;
        }
        return false;
    }

    /**
     * An Aadhaar number has 12 digits, not starting with 0 or 1; a VID has 16. Both end in a
     * Verhoeff check digit. Null when valid, else the error to show.
     */
    public static String verifyAadhaarVidNumber(String number) {
        if (!number.matches("[2-9][0-9]{11}|[0-9]{16}")) {
            return "Please enter a valid 12 digit Aadhaar or 16 digit VID number.";
        }
        int check = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            check = VERHOEFF_D[check][VERHOEFF_P[i % 8][digit]];
        }
        return check == 0 ? null : "Invalid Aadhaar/VID number.";
    }

    /**
     * Downloads the images, scaled by the given factor, in the order of their urls.
     */
    public static Observable<List<Bitmap>> createLoadImageCompletable(float scale, String... urls) {
        return Observable.fromCallable(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (String url : urls) {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + url);
                    }
                    bitmaps.add(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true));
                }
            }
            return bitmaps;
        });
    }
}
