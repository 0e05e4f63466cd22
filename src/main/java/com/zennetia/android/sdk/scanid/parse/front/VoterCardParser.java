/*
 * Reads one voter card front frame: a 19-character number of four four-character groups plus one
 * of three, a dd-mm-yyyy date, a name from a line with exactly one comma, the line after an
 * address label, and gender. When all five are found, name, number, date and gender must equal
 * what TempDataPoint kept from an earlier frame, and the address must be at least 98 percent
 * similar. A less similar address replaces the stored one, and any other mismatch replaces all
 * five stored values. On acceptance the callback runs and the crop is saved.
 */
package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VoterCardParser {

    private IdDocumentDetector imageHelper;
    private OctusResult result;
    private TempDataPoint sessionState;
    private ScanStepCallback resultCallback;

    public VoterCardParser(IdDocumentDetector imageHelper, OctusResult result, ScanStepCallback resultCallback) {
        this.imageHelper = imageHelper;
        this.resultCallback = resultCallback;
        this.result = result;
    }


    /**
     * Counts commas one character at a time; an empty string gives 0.
     */
    private static int countCommas(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ',')
                count++;
        }
        return count;
    }

    public final void parseVoterCard(String ocrResult, Bitmap croppedBitmap, TempDataPoint sessionState){
        this.sessionState = sessionState;
        //Set default result values to empty
        result.setName1("");
        result.setName2("");
        result.setDocumentNumber1("");
        result.setDateOfBirth("");
        result.setGender("");
        result.setAddress1("");
        // Minimum length of the line after an address label for it to be taken as the address.
        int NumOfCol = 15;
        String tempOcrResult = ocrResult.replaceAll("\\r\\n|\\n", " ");

        //Regex strings
        String DOB = "((\\d{2}(-)){2}\\d{4})";
        // Uppercase letters and digits, e.g. "AB12 CD34 EF56 GH78 IJ9"; matched on the raw text,
        // so lowercase letters don't match.
        String VID = "(([A-Z0-9]{4}( )){4}[A-Z0-9]{3})";

        //Regex Pattern
        Pattern DOB_PATTERN = Pattern.compile(DOB);
        Pattern ADR_PATTERN = Pattern.compile(VID);

        //Regex Matcher
        Matcher matcher_DOB = DOB_PATTERN.matcher(tempOcrResult.toUpperCase());
        Matcher matcher_ADR = ADR_PATTERN.matcher(ocrResult);

        if (matcher_ADR.find()) {
            String vid = matcher_ADR.group();
            result.setDocumentNumber1(vid.toUpperCase());
            // The number holds only letters, digits and spaces, so used as a regex it matches
            // itself and is cut from the text before the line scan.
            ocrResult = ocrResult.replaceAll(vid, "");

            imageHelper.showIdType("Singapore Voter Card");
        }

        if (matcher_DOB.find()) {
            String dob = matcher_DOB.group();
            result.setDateOfBirth(dob.toUpperCase());
            imageHelper.showIdType("Singapore Voter Card");
        }

        // Replace those which contains Keyword
        String[] mKeywords = {"FEDERAL"};
        String[] items = ocrResult.split("\\r\\n|\\n");

        String address = "";

        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {

                new StringBuilder("Line: ").append(i).append(" ").append(items[i]);
                // A keyword blanks the line for the checks below too
                String line = items[i];
                for (int j = 0; j < mKeywords.length; j++) {
                    String subStr = mKeywords[j];
                    if (line.toUpperCase().contains(subStr)) {
                        items[i] = line = "";
                    }
                }

                // Each line with exactly one comma overwrites the name, so the last such line
                // wins.
                if (line.contains(",")) {
                    if (countCommas(line) == 1) {
                        result.setName1(line.toUpperCase());
                    }
                }

                // Case-sensitive; a 14-character next line is skipped, while a 15-character one
                // has its symbols stripped and becomes the address.
                if (line.contains("ADDR") || line.contains("ADORESS") || line.contains("RESS")) {
                    if (i + 1 < items.length) {
                        if (items[i + 1].length() >= NumOfCol) {
                            String val = items[i + 1];
                            val = val.toUpperCase().replaceAll("[+.*^:;#|@><]", "");
                            address = val;
                            result.setAddress1(address);
                        }
                    }
                }

                // "FEMA" is checked first because "FEMALE" also contains "MALE".
                if (line.toUpperCase().contains("FEMA")) {
                    result.setGender("F");
                } else if (line.toUpperCase().contains("MALE")) {
                    result.setGender("M");
                }

                if (line.length() < 5) {
                    items[i] = "";
                }
            }
            for (int k = 0; k < items.length; k++) {
                new StringBuilder("onResponse: ").append(k).append(" ").append(items[k]);
            }
        }

        if (!result.getName1().isEmpty() &&
                !result.getDocumentNumber1().isEmpty() &&
                !result.getGender().isEmpty() &&
                !result.getDateOfBirth().isEmpty() &&
                !result.getAddress1().isEmpty()) {

            // Exact, case-sensitive comparison with the values stored by the previous complete
            // frame.
            if ((result.getName1().equals(sessionState.name1))
                    && (result.getDocumentNumber1().equals(sessionState.documentNumber1))
                    && (result.getDateOfBirth().equals(sessionState.dateOfBirth))
                    && (result.getGender().equals(sessionState.gender))
            ) {

                // Commas and spaces are removed so differences in spacing alone don't lower the
                // score.
                String tempAdr1 = sessionState.address1.replaceAll(",", "").replaceAll(" ", "");
                String tempAdr2 = result.getAddress1().replaceAll(",", "").replaceAll(" ", "");

                new StringBuilder("Address match: ").append(tempAdr1).append("***").append(tempAdr2);
                double adrPercent = StringSimilarity.similarity(tempAdr1, tempAdr2);
                int percentMatched = (int) (adrPercent * 100);

                // The callback runs before the bitmap is saved and the status is set. A less similar
                // address becomes the reference for the next frame.
                if (percentMatched >= 98) {
                    resultCallback.onResult(result);
                    imageHelper.saveBitmap(croppedBitmap);
                    result.setFrontIdScanStatus("Success");
                } else {
                    sessionState.address1 = result.getAddress1();
                }
            } else {


                // Any mismatch stores all five current values as the reference for the next frame.
                sessionState.name1 = result.getName1();
                sessionState.documentNumber1 = result.getDocumentNumber1();
                sessionState.gender = result.getGender();
                sessionState.dateOfBirth = result.getDateOfBirth();
                sessionState.address1 = result.getAddress1();

            }
        }
        new StringBuilder().append(result.getDocumentNumber1()).append(" ").append(result.getName1()).append(" ").append(result.getDateOfBirth()).append(" ").append(result.getGender()).append(" ").append(result.getAddress1());
    }

}
