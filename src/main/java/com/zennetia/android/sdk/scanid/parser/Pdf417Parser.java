/*
 * Turns the newline-separated text of a PDF417 barcode into fields of a shared OctusResult and
 * reports that result once enough has been read. decodePdf417 splits the text into lines, picks a
 * layout from their count and content, and copies name, date of birth, gender and address from
 * fixed line positions. It also stores any non-empty document number string. When both address and
 * document number end up non-empty, it marks the result as VID, falls back to name2 for an empty
 * name1, clears the detector's card image and hands the result to the callback. The detector,
 * result and callback come only from the three-argument constructor; the no-argument one leaves
 * them null.
 */
package com.zennetia.android.sdk.scanid.parser;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

public final class Pdf417Parser {
    /**
     * Layout picked by the latest decodePdf417 call: 0 for five or more lines, 1 otherwise; each
     * call overwrites it.
     */
    int layout;
    private IdDocumentDetector scanner;
    private ScanStepCallback callback;
    public TempDataPoint scanInfo;
    private OctusResult result;
    public Pdf417Parser() {
    }

    public Pdf417Parser(IdDocumentDetector scanner, OctusResult result, ScanStepCallback callback) {
        this.scanner = scanner;
        this.callback = callback;
        this.result = result;
    }

    public final void decodePdf417(String input, String vidString) {

        /*
         * Pick the layout from the number of lines; a second line holding
         * gender data or fewer than 5 lines means the single line layout
         */
        String[] length = input.split("\\r\\n|\\n");
        if (length.length >= 5) {
            layout = 0;
        } else if (length.length > 1 && length[1].contains("MALE")) {
            layout = 1;
        } else if (length.length < 5) {
            layout = 1;
        }

        // An empty vidString leaves the document number already in the result untouched; a null
        // one would throw.
        if (vidString.length() > 0) {
            result.setDocumentNumber1(vidString);
        }

        switch (layout) {
            case 0:
                for (int i = 0; i < length.length; i++) {
                    result.setName1(length[0]);
                    result.setDateOfBirth(length[1]);
                    result.setGender(length[2]);
                    result.setAddress1(length[4]);
                }
                break;
            case 1:
                // second line: 10 character date followed by the gender letter; what the text
                // lacks of these is left unread
                for (int i = 0; i < length.length; i++) {
                    result.setName1(length[0]);
                    // With only one or two lines, no address is set.
                    if (length.length > 2) {
                        result.setAddress1(length[2]);
                    }
                    String valueString = length.length > 1 ? length[1] : "";
                    String date = valueString.substring(0, Math.min(10, valueString.length()));
                    result.setDateOfBirth(date);
                    // For an 11-character second line ending in F, characters 0 to 9 become the
                    // date and the gender becomes FEMALE; a line of 10 or fewer characters, or any
                    // letter other than F or M, leaves the gender unchanged.
                    String genderString = valueString.length() > 10 ? valueString.substring(10, 11) : "";
                    if (genderString.equals("F")) {
                        result.setGender("FEMALE");
                    } else if (genderString.equals("M")) {
                        result.setGender("MALE");
                    }
                    result.setCode(Utility.SubType.PDF417.toString());
                    result.setDocumentType(Document.VID.toString());
                }
                break;
        }

        // Reports only when both address and document number are non-empty; otherwise the fields
        // set above stay in the result and no callback fires.
        if (!result.getAddress1().isEmpty() && !result.getDocumentNumber1().isEmpty()) {
            result.setDocumentType(Document.VID.toString());
            if (result.getName1().isEmpty()){
                if (!result.getName2().isEmpty()){
                    result.setName1(result.getName2());
                }
            }
            // The card image is cleared before the callback receives the result.
            scanner.setCardImage(null);
            callback.onAuxFinished(result);
        }
    }
}
