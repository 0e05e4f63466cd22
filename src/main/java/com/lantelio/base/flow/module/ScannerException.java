package com.lantelio.base.flow.module;

/**
 * A scanner module could not turn what the scanner gave into a result, e.g. an image it could not
 * read.
 */
public class ScannerException extends Exception {

    /**
     * The message is the only detail carried; no cause is chained.
     */
    public ScannerException(String message) {
        super(message);
    }
}
