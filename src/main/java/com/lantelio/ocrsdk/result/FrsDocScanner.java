/*
 * Turns one OctusResult from the scanning SDK into an Observable of a DocScanner.DocScannerResult,
 * either a failure with a numeric code or a success carrying OCR fields and images. The
 * OctusResult overload checks required fields in a fixed order and hands each failure to the
 * String overload. That overload parses the code and pairs it with the text from errorMessageFor.
 * The success path copies text fields and file paths, then base64-encodes each non-empty image
 * path through toBase64. All work runs inside fromCallable, so nothing happens until subscription,
 * and a thrown exception reaches the subscriber as an onError.
 */
package com.lantelio.ocrsdk.result;

import android.util.Log;

import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.flow.module.ScannerException;
import com.lantelio.base.util.Util;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FrsDocScanner implements DocScanner {
    /**
     * Tag for the error log written by toBase64.
     */
    private final String logTag = Util.getLogTag(this);

    public FrsDocScanner() {}

    @Override
    public final Observable<DocScanner.DocScannerResult> processResult(final OctusResult octusResult) {
        // Both the code and the document type must be non-empty; otherwise the result is code 801.
        if (!octusResult.getCode().isEmpty() && !octusResult.getDocumentType().isEmpty()) {
            // Checks run in order and the first hit wins. For example, an ADR result with code
            // QR_CODE and an empty first number gets 811 from the next branch, before the ADR
            // empty-numbers check is reached.
            if (octusResult.getDocumentType().equals("ADR") && octusResult.getCode().equals("OCR") && !octusResult.getFrontIdScanStatus().equals("Success")) {
                return this.processResult("801");
            } else if (octusResult.getCode().equals("QR_CODE") && octusResult.getDocumentNumber1().isEmpty()) {
                return this.processResult("811");
            } else if (octusResult.getDocumentType().equals("ADR") && octusResult.getDocumentNumber1().isEmpty() && octusResult.getDocumentNumber2().isEmpty()) {
                return this.processResult("801");
            } else if (octusResult.getDocumentType().equals("PAN") && octusResult.getDocumentNumber1().isEmpty()) {
                return this.processResult("801");
            } else {
                return Observable.fromCallable(new Callable<DocScanner.DocScannerResult>() {
                    @Override
                    public final DocScanner.DocScannerResult call() throws Exception {
                        // The path fields keep the raw file paths; the base64 copies are added
                        // below under separate keys. The address joins four parts with single
                        // spaces, so "12 Main" followed by three empty parts yields "12 Main" plus
                        // three trailing spaces.
                        DocScanner.DocScannerResult result = (new DocScanner.DocScannerResult(DocScanner.Status.SUCCESS)).documentPhoto1(octusResult.getPhoto1()).documentPhoto2(octusResult.getPhoto2()).facePhoto(octusResult.getFace()).ocrField("gender", octusResult.getGender()).ocrField("dob", octusResult.getDateOfBirth()).ocrField("doi", octusResult.getIssueDate()).ocrField("poi", octusResult.getIssuingCountry()).ocrField("doe", octusResult.getExpiryDate()).ocrField("doc_face_path", octusResult.getFace()).ocrField("phone", octusResult.getMobileNumber()).ocrField("doc_no_1", octusResult.getDocumentNumber1()).ocrField("doc_no_2", octusResult.getDocumentNumber2()).ocrField("doc_front_path", octusResult.getPhoto1()).ocrField("doc_back_path", octusResult.getPhoto2()).ocrField("name", octusResult.getName1()).ocrField("address", octusResult.getAddress1() + ' ' + octusResult.getAddress2() + ' ' + octusResult.getAddress3() + ' ' + octusResult.getAddress4()).ocrField("father_name", octusResult.getName2()).ocrField("mother_name", octusResult.getParent2()).ocrField("doc_type", octusResult.getDocumentType());
                        // Encoding only runs for non-empty paths. A ScannerException from toBase64
                        // ends this callable, so the subscriber gets an onError instead of a
                        // partial result.
                        if (!octusResult.getPhoto1().isEmpty()) {
                            result.ocrField("doc_front", FrsDocScanner.this.toBase64(octusResult.getPhoto1()));
                        }

                        octusResult.getDocumentType();
                        if (!octusResult.getPhoto2().isEmpty()) {
                            result.ocrField("doc_back", FrsDocScanner.this.toBase64(octusResult.getPhoto2()));
                        }

                        if (!octusResult.getFace().isEmpty()) {
                            result.ocrField("doc_face", FrsDocScanner.this.toBase64(octusResult.getFace()));
                        }

                        return result;
                    }
                });
            }
        } else {
            return this.processResult("801");
        }
    }

    @Override
    public final Observable<DocScanner.DocScannerResult> processResult(final String code) {
        return Observable.fromCallable(new Callable<DocScanner.DocScannerResult>() {
            @Override
            public final DocScanner.DocScannerResult call() throws Exception {
                return new DocScanner.DocScannerResult(DocScanner.Status.FAILED, Integer.parseInt(code), FrsDocScanner.errorMessageFor(Integer.parseInt(code)));
            }
        });
    }

    /**
     * Used for all three images. A blank path throws. The IOException
     * is only logged and is not attached to the ScannerException.
     */
    private String toBase64(String imagePath) throws ScannerException {
        if (Util.isBlank(imagePath)) {
            throw new ScannerException("Face could not be found.");
        } else {
            try {
                return Util.convertFilePathToBase64(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(logTag, "processResult: Some exception occurred while converting face image to base64 string.", e);
                throw new ScannerException("Some exception occurred while converting face image to base64 string.");
            }
        }
    }

    /**
     * Maps a failure code to user-facing text; any code without a case, such as 802, keeps the
     * generic default message.
     */
    public static String errorMessageFor(int errorCode) {
        String message = "There seems to be an unknown issue. Please try again later.";
        switch(errorCode) {
            case 811:
                message = "QR code not detected. Please try again.";
                break;
            case 801:
                message = "Scan Timeout. Please try again.";
                break;
            case 807:
                message = "Seems like an error. Please try another KYC option or do transaction with another device.";
                break;
            case 812:
                message = "QR code not supported. Please try another methods.";
                break;
            case 803:
                message = "Please enable camera permission from app settings and try again.";
                break;
            case 804:
                message = "Scan was interrupted. Please try again.";
        }

        return message;
    }
}
