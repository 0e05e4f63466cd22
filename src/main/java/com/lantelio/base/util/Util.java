package com.lantelio.base.util;

import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.vikycapi.api.ApiException;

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
}
