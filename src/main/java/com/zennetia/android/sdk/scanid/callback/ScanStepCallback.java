package com.zennetia.android.sdk.scanid.callback;

import com.zennetia.android.sdk.scanid.response.OctusResult;

/**
 * How a parser tells the detector that a step of the current side is done, with what it read:
 * the text (OCR), the MRZ, or the auxiliary barcode.
 */
public interface ScanStepCallback {
    void onOcrFinished(OctusResult result);

    void onMrzFinished(OctusResult result);

    void onAuxFinished(OctusResult result);

    /**
     * A text parser's result: the OCR step is done.
     */
    default void onResult(OctusResult result) {
        // A parser that only calls onResult counts as finishing the OCR step. Overriding this
        // breaks that link.
        onOcrFinished(result);
    }
}
