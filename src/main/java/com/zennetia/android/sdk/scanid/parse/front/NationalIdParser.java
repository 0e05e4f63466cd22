/*
 * Looks for a date of birth in one frame's OCR text of a national identity card front, either
 * dd-mm-yyyy or two-digit groups with any non-digit separators. A match is stored in TempDataPoint
 * rather than in OctusResult and sets the NID document type. When a date is stored from this or
 * any earlier frame, the detector's autoFrontSaved flag is set and the crop ratio lies strictly
 * between 1.34 and 1.80, the crop is saved, the front status is set to Success and the callback
 * runs.
 */
package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NationalIdParser {

    private IdDocumentDetector imageHelper;
    private OctusResult result;
    private TempDataPoint sessionState;
    private ScanStepCallback resultCallback;

    public NationalIdParser(IdDocumentDetector imageHelper, OctusResult result, ScanStepCallback resultCallback) {
        this.imageHelper = imageHelper;
        this.resultCallback = resultCallback;
        this.result = result;
    }


    public final void parseNationalId(String ocrResult, Bitmap croppedBitmap, TempDataPoint sessionState) {
        this.sessionState = sessionState;

        //Regex strings
        String DOB = "((\\d{2}(-)){2}\\d{4})";
        // Any non-digit separator, so this also matches dashed dates and can override the first
        // match; a run of digits is no date.
        String DOB2 = "((\\d{2}(\\D)){2}\\d{4})";

        // Regex Pattern
        Pattern DOB_PATTERN = Pattern.compile(DOB);
        Pattern DOB_PATTERN_2 = Pattern.compile(DOB2);


        // Regex Matcher
        Matcher matcher_DOB = DOB_PATTERN.matcher(ocrResult);
        Matcher matcher_DOB_2 = DOB_PATTERN_2.matcher(ocrResult);


        //DOB matcher
        imageHelper.showIdType("National Identity Card");

        if (matcher_DOB.find()) {
            String dob = matcher_DOB.group().trim();
            sessionState.dateOfBirth = dob;
            result.setDocumentType(Document.NID.toString());
        }

        if (matcher_DOB_2.find()) {
            String dob = matcher_DOB_2.group().trim();
            sessionState.dateOfBirth = dob;
            result.setDocumentType(Document.NID.toString());
        }

        int width = croppedBitmap.getWidth();
        int height = croppedBitmap.getHeight();
        double ratio = width / (double) height;

        // sessionState.dateOfBirth must be non-null; a date stored by an earlier frame is enough
        // to pass this check.
        if (!sessionState.dateOfBirth.isEmpty() && imageHelper.autoFrontSaved) {
            if (ratio > 1.34 && ratio < 1.80) {

                imageHelper.saveBitmap(croppedBitmap);
                result.setFrontIdScanStatus("Success");

                resultCallback.onResult(result);

            }
        }

    }

}
