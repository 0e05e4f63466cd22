/*
 * Splits driving licence PDF417 text on commas and copies recognised key:value pieces into the
 * shared OctusResult. Document type, code and country are always set, and the callback is invoked
 * only once a licence number has been found.
 */
package com.zennetia.android.sdk.scanid.parser;

import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;

/**
 * Decode DrivingLicence PDF417 Format
 */
public final class DrivingLicenceDecoder {

    public TempDataPoint scanInfo;
    private IdDocumentDetector idDetector;
    private ScanStepCallback callback;
    /**
     * Accumulates the COV1 and COV2 values as a comma-joined list; it is reset at the start of
     * every decode.
     */
    private String DLType;
    private OctusResult result;

    /**
     * Constructor Decode PDF417 Barcode Data
     *
     * @param idDetector detector that receives the card image
     * @param result     {@link OctusResult}
     * @param callback   {@link ScanStepCallback}
     */
    public DrivingLicenceDecoder(IdDocumentDetector idDetector, OctusResult result, ScanStepCallback callback) {
        this.idDetector = idDetector;
        this.callback = callback;
        this.result = result;
    }

    /**
     * Leaves idDetector, callback and result null, so decodePdf417Data needs an instance built
     * with the three-argument constructor.
     */
    public DrivingLicenceDecoder() {

    }

    /**
     * Decoding PDF417
     *
     * @param rawResult comma separated barcode content
     */
    public final void decodePdf417Data(String rawResult) {
        // Fields are read only when there are more than six comma pieces.
        String[] data = rawResult.split(",");
        DLType = "";
        if (data.length > 6) {
            for (int i = 0; i < data.length; i++) {
                String s = data[i];
                // Keys are found with contains, and the value is the text after the first colon; a
                // piece with no colon is stored whole because indexOf returns -1 and -1 + 1 is 0.
                // For example, "DOB:01-01-1990" stores "01-01-1990".
                if (s.contains("Name")) {
                    result.setName1(s.substring(s.indexOf(":") + 1, s.length()));
                }
                if (s.contains("DOB")) {
                    result.setDateOfBirth(s.substring(s.indexOf(":") + 1, s.length()));
                }
                if (s.contains("DLNO")) {
                    result.setDocumentNumber1(s.substring(s.indexOf(":") + 1, s.length()));
                }
                if (s.contains("COV1")) {
                    // COV1 "LMV" followed by COV2 "MCWG" gives licence type "LMV, MCWG".
                    DLType = DLType.isEmpty() ? s.substring(s.indexOf(":") + 1, s.length()) : DLType + ", " + s.substring(s.indexOf(":") + 1, s.length());
                    result.setLicenceType(DLType);
                }
                if (s.contains("COV2")) {
                    DLType = DLType.isEmpty() ? s.substring(s.indexOf(":") + 1, s.length()) : DLType + ", " + s.substring(s.indexOf(":") + 1, s.length());
                    result.setLicenceType(DLType);
                }
                if (s.contains("Validity")) {
                    result.setExpiryDate(s.substring(s.indexOf(":") + 1, s.length()));
                }
                // A piece that is only a date such as 12-05-2015 is taken as the issue date; when
                // several match, the last one wins.
                if (s.matches("((\\d{2}[-/.]){2}\\d{4})")) {
                    result.setIssueDate(s.substring(s.indexOf(":") + 1, s.length()));
                }
            }
        }
        new StringBuilder("decodePDF417BarcodeData: Name: ").append(result.getName1()).toString();
        new StringBuilder("decodePDF417BarcodeData: Dob: ").append(result.getDateOfBirth()).toString();
        new StringBuilder("decodePDF417BarcodeData: DocNo: ").append(result.getDocumentNumber1()).toString();
        new StringBuilder("decodePDF417BarcodeData: Expiry: ").append(result.getExpiryDate()).toString();
        new StringBuilder("decodePDF417BarcodeData: Issue: ").append(result.getIssueDate()).toString();
        new StringBuilder("decodePDF417BarcodeData: COV: ").append(result.getSpecialCode1()).toString();
        // These three values are set even when too few pieces were found.
        result.setCode(Utility.SubType.QR_CODE.toString());
        result.setDocumentType(Document.DRV.toString());
        result.setCountry(Country.IN.toString());
        // Clears the card image and reports only when a licence number was read, in this scan or
        // an earlier one that used the same result.
        if (!result.getDocumentNumber1().isEmpty()) {
            idDetector.setCardImage(null);
            callback.onAuxFinished(result);
        }
    }

}
