package com.zennetia.android.sdk.scanid.exception;

/**
 * The host's scanner settings are incomplete, e.g. no document type or an empty licence key.
 */
public class OctusInitException extends Exception {

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public OctusInitException(String message) {
        super(message);
    }
}
