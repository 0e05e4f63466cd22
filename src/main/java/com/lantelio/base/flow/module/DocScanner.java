package com.lantelio.base.flow.module;

import com.zennetia.android.sdk.scanid.response.OctusResult;

import io.reactivex.Observable;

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
    }
}
