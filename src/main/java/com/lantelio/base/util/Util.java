package com.lantelio.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.vikycapi.api.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The file's bytes as Base64, e.g. a scanned document's JPEG.
     */
    public static String convertFilePathToBase64(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap as a Base64 JPEG.
     */
    public static String encodeTobase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Handles the errors no screen handles on its own, a lost connection (IOException), by asking the
     * user to check it; returns whether it did, so the caller shows nothing more.
     */
    public static boolean fatalAndIoExceptionInterceptor(Throwable throwable, SdkBus sdkBus) {
        if (throwable instanceof IOException) {
            sdkBus.showPopup.onNext(new Pair<>("Please check your internet connection and try again.", null));
            return true;
        }
        return false;
    }
}
