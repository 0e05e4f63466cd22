package com.lantelio.base.flow.module;

import com.zennetia.android.sdk.scanid.response.OctusResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns what the document scanner returns, a result or a failure code, into a DocScannerResult.
 */
public interface DocScanner {

    Observable<DocScannerResult> processResult(OctusResult octusResult);

    Observable<DocScannerResult> processResult(String failureCode);

    enum DocType {
        PAN, AADHAAR_QR, AADHAAR_OCR, VOTER_ID, PASSPORT, DL
    }

    enum DocSide {
        BOTH, FRONT, BACK
    }

    enum Status {
        SUCCESS, FAILED
    }

    /**
     * What one document scan gave; the session keeps these by scan index.
     */
    class DocScannerResult {

        private final Status status;
        private final int failureCode;
        private final String failureMessage;
        private final Map<String, String> ocrMap = new HashMap<>();
        private String documentPhoto1 = "";
        private String documentPhoto2 = "";
        private String facePhoto = "";

        public DocScannerResult(Status status) {
            this(status, 0, "");
        }

        public DocScannerResult(Status status, int failureCode, String failureMessage) {
            this.status = status;
            this.failureCode = failureCode;
            this.failureMessage = failureMessage;
        }

        /**
         * Paths of the document's sides and face as the scanner saved them; a null path counts as
         * absent, which reads as "".
         */
        public DocScannerResult documentPhoto1(String path) {
            documentPhoto1 = path == null ? "" : path;
            return this;
        }

        public DocScannerResult documentPhoto2(String path) {
            documentPhoto2 = path == null ? "" : path;
            return this;
        }

        public DocScannerResult facePhoto(String path) {
            facePhoto = path == null ? "" : path;
            return this;
        }

        public DocScannerResult ocrField(String key, String value) {
            ocrMap.put(key, value);
            return this;
        }

        public String getOcrField(String key) {
            return ocrMap.get(key);
        }

        public Map<String, String> getOcrMap() {
            return ocrMap;
        }

        public String getDocumentPhoto1() {
            return documentPhoto1;
        }

        public String getDocumentPhoto2() {
            return documentPhoto2;
        }

        public Status getStatus() {
            return status;
        }

        public String getFailureMessage() {
            return failureMessage;
        }

        public int getFailureCode() {
            return failureCode;
        }
    }
}
