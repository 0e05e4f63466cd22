package com.lantelio.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.vikycapi.api.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
     * The file's bytes in Base64, on one line.
     */
    public static String convertFilePathToBase64(String filePath) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap as a JPEG in Base64, on one line.
     */
    public static String encodeTobase64(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
