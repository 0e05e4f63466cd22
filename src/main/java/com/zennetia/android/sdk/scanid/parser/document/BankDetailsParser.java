/*
 * Reads one OCR text frame for a bank account number and an IFSC-shaped code and stores each in
 * the shared result object. A match is reported through the callback only when the pair read now
 * equals the pair kept in the passed state from the previous call. Otherwise the new pair replaces
 * the stored one, so two frames in a row that agree are needed.
 */
package com.zennetia.android.sdk.scanid.parser.document;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BankDetailsParser {

    private TempDataPoint state;
    private IdDocumentDetector session;
    private OctusResult result;
    private ScanStepCallback callback;

    public BankDetailsParser() {

    }

    public BankDetailsParser(IdDocumentDetector session, OctusResult result, ScanStepCallback callback) {
        this.session = session;
        this.callback = callback;
        this.result = result;
    }

    public final void parse(String frame, Bitmap frame1, TempDataPoint state) {
        this.state = state;


        Pattern ifsPat = Pattern.compile("([A-Z]{4}[\\dO]{7})");
        // Find takes the first run of digits it meets, so a 20-digit run yields its first 18
        // digits and a shorter run of 9 or more is taken whole.
        Pattern bankAccnPat = Pattern.compile("[0-9]{9,18}");
        Matcher matcherBankAccN = bankAccnPat.matcher(frame);
        // Letter O is taken for zero in the digit part only, so an IFSC read with O there still
        // matches and the four bank letters keep theirs.
        Matcher matcherIfsP = ifsPat.matcher(frame.toUpperCase());

        if (matcherBankAccN.find()) {
            String resultBankAccNo = matcherBankAccN.group().trim();
            result.setBankAccountNumber(resultBankAccNo);
            // The card image and the code are set only when an account number is found in this
            // frame.
            session.setCardImage(frame1);
            result.setCode(Document.CQL.toString());
        }

        if (matcherIfsP.find()) {
            String resultIfsp = matcherIfsP.group().trim();
            // The digit part is rebuilt with O turned to 0, so "SBIN0OO1234" is stored as
            // "SBIN0001234".
            result.setBankIfsCode(resultIfsp.substring(0, 4) + resultIfsp.substring(4).replace("O", "0"));
        }

        // Both values stay in the result across calls, so one frame may supply the account number
        // and a later frame the code.
        if (!result.getBankIfsCode().isEmpty() && !result.getBankAccountNumber().isEmpty()) {
            if (result.getBankAccountNumber().equals(state.bankAccntNo) &&
                    result.getBankIfsCode().equals(state.bankIfsc) ) {

                result.setFrontIdScanStatus("Success");
                callback.onResult(result);

            } else {
                // The latest pair is kept so that the next frame can confirm it.
                state.bankAccntNo = result.getBankAccountNumber();
                state.bankIfsc = result.getBankIfsCode();
            }
        }


    }
}
