/*
 * Accepts a national ID front frame on OCR text length alone. Text longer than 30 characters saves
 * the bitmap, stamps the OCR subtype, NID type and Success status on the shared result, and calls
 * the callback. Shorter text changes nothing.
 */
package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

public final class NidOcrParser {

    private IdDocumentDetector imageHelper;
    private OctusResult result;
    private TempDataPoint sessionState;
    private ScanStepCallback resultCallback;

    public NidOcrParser(IdDocumentDetector imageHelper, OctusResult result, ScanStepCallback resultCallback) {
        this.imageHelper = imageHelper;
        this.resultCallback = resultCallback;
        this.result = result;
    }

    public final void parseNidOcr(String ocrResult, Bitmap bitmap, TempDataPoint sessionState) {
        this.sessionState = sessionState;

        //Accept the frame once the OCR text is longer than 30 characters
        if (ocrResult.length() > 30) {
            imageHelper.saveBitmap(bitmap);
            result.setCode(Utility.SubType.OCR.toString());
            result.setDocumentType(Document.NID.toString());
            result.setFrontIdScanStatus("Success");
            // Nothing here stops later frames, so each one past the threshold repeats the save and
            // the callback.
            resultCallback.onResult(result);
        }
    }

}
