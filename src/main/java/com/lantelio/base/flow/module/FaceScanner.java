package com.lantelio.base.flow.module;

import io.reactivex.Observable;

/**
 * Turns what the face capture returns, a saved face or a failure code, into a FaceScannerResult.
 */
public interface FaceScanner {

    Observable<FaceScannerResult> processForusResult(String faceImagePath, boolean eyeBlinkDetected);

    Observable<FaceScannerResult> processResult(int errorCode, String message);

    enum Camera {
        FRONT, BACK
    }

    enum Status {
        SUCCESS, FAILED
    }

    /**
     * What one face capture gave: the Base64 photo on success, else the reason and code.
     */
    class FaceScannerResult {
        /**
         * Only status is fixed at construction. A success built with the one-argument constructor
         * has a null reason and code 0. A failure has a null photo unless facePhoto is called.
         */
        private final Status status;
        private String failureReason;
        private int failureCode;
        private String facePhoto;

        public FaceScannerResult(Status status) {
            this.status = status;
        }

        public FaceScannerResult(Status status, String failureReason, int failureCode) {
            this.status = status;
            this.failureReason = failureReason;
            this.failureCode = failureCode;
        }

        /**
         * Returns this, so the photo can be chained onto the constructor.
         */
        public FaceScannerResult facePhoto(String facePhoto) {
            this.facePhoto = facePhoto;
            return this;
        }

        public Status getStatus() {
            return status;
        }

        public String getFailureReason() {
            return failureReason;
        }

        public int getFailureCode() {
            return failureCode;
        }

        public String getFacePhoto() {
            return facePhoto;
        }
    }
}
