/*
 * Turns a face-capture outcome into a deferred stream of FaceScannerResult. processForusResult
 * encodes the photo file as a base64 string, but only when a blink was seen. processResult wraps a
 * failure code and message supplied by the caller. Both build their result inside
 * Observable.fromCallable, so nothing runs until a subscriber attaches, and an exception thrown by
 * that work reaches the subscriber as an error instead of the caller.
 */
package com.lantelio.facesdk.scanner;

import android.util.Log;

import com.lantelio.base.flow.module.FaceScanner;
import com.lantelio.base.flow.module.ScannerException;
import com.lantelio.base.util.Util;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FaceScannerImpl implements FaceScanner {

    /**
     * The tag is derived once per instance from this object and is used only by the error log
     * below.
     */
    private final String logTag = Util.getLogTag(this);

    @Override
    public final Observable<FaceScannerResult> processForusResult(
            final String filePath, final boolean blinkDetected) {

        // fromCallable defers the file read until subscription, so the encoding runs on whatever
        // thread the subscriber chooses.
        return Observable.fromCallable(new Callable<FaceScannerResult>() {
            @Override
            public FaceScannerResult call() throws Exception {
                return computeResult();
            }

            private FaceScannerResult computeResult() throws ScannerException {
                FaceScannerResult result = null;
                // When no blink was seen, this branch is skipped and the photo path is never read.
                if (blinkDetected) {
                    try {
                        String response = Util.convertFilePathToBase64(filePath);
                        result = new FaceScannerResult(
                                FaceScanner.Status.SUCCESS).facePhoto(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(logTag,
                                "processResult: Some exception occurred while converting selfie " +
                                        "image to base64 string.", e);
                        // Throwing here turns a read failure into onError on the returned
                        // Observable, instead of emitting a null result.
                        throw new ScannerException("Some exception occurred while converting " +
                                "converting selfie image to base64 string.");
                    }
                } else {
                    // The failed result carries a fixed message and code 904, so subscribers
                    // receive the same result type as on success.
                    result = new FaceScannerResult(
                            FaceScanner.Status.FAILED,
                            "Eye blink not detected. Please try again.",
                            904);
                }
                return result;
            }
        });
    }

    @Override
    public final Observable<FaceScannerResult> processResult(
            final int errorCode, final String message) {

        // Like the other method, the failure result is emitted only once something subscribes.
        return Observable.fromCallable(new Callable<FaceScannerResult>() {
            @Override
            public FaceScannerResult call() throws Exception {
                return new FaceScannerResult(
                        FaceScanner.Status.FAILED, message, errorCode);
            }
        });
    }
}
