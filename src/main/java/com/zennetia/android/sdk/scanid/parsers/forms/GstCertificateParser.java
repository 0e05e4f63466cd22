/*
 * Looks in one OCR frame for the first 15-character GSTIN-shaped token. On a match it shows the ID
 * type and stores the number in the result, with document type GST and country IN. The number is
 * then checked with GstinValidator, and the result goes to the callback only when that check
 * passes in this same frame.
 */
package com.zennetia.android.sdk.scanid.parsers.forms;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.GstinValidator;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GstCertificateParser {


    private TempDataPoint state;
    private IdDocumentDetector session;
    private OctusResult result;
    private ScanStepCallback callback;

    public GstCertificateParser(IdDocumentDetector session, OctusResult result, ScanStepCallback callback) {
        this.session = session;
        this.callback = callback;
        this.result = result;
    }

    public final void parse(String frame, TempDataPoint state) {
        this.state = state;



        // The pattern is two digits, five letters, four digits, a letter, a digit, a Z and a
        // letter or digit. The frame is not upper-cased first, so lowercase reads do not match.
        Pattern gstNumptrn = Pattern.compile("\\d{2}[A-Z]{5}\\d{4}[A-Z]{1}\\d[Z]{1}[A-Z\\d]{1}");
        Matcher matcherGstNum = gstNumptrn.matcher(frame);
        boolean isValidGST = false;
        if (matcherGstNum.find()) {
            session.showIdType("ID_GST Number");
            String resultGstNumber = matcherGstNum.group().trim();
            result.setGSTN(resultGstNumber);
            result.setDocumentType(Document.GST.toString());
            result.setCountry(Country.IN.toString());
            GstinValidator validator = new GstinValidator(resultGstNumber);
            isValidGST = validator.valid;
            new StringBuilder().append(isValidGST);
        }

        // isValidGST starts false on each call, so a number stored by an earlier frame is not
        // reported unless this frame matches and validates.
        if (!(result.getGSTN().isEmpty()) && isValidGST) {
            callback.onResult(result);
        }



    }
}
