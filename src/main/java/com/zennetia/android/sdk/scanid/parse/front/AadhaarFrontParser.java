/*
 * Reads gender, date of birth, the card number and a name from the OCR text of one Aadhaar front
 * frame and writes them into the shared OctusResult. Regex matches fill the number, date and
 * gender fields first. The text above the matched number is then split into lines, and lines
 * holding keywords, dates or numbers are blanked. A single remaining line shaped like a
 * capitalized name becomes the name. When name, date, number and gender are all present, the frame
 * is accepted only if name and gender equal those TempDataPoint kept from an earlier frame and the
 * crop's width/height ratio lies strictly between 1.34 and 1.80. Otherwise the current name and
 * gender become that reference.
 */
package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AadhaarFrontParser {

    private OctusResult result;
    private IdDocumentDetector imageHelper;
    private TempDataPoint sessionState;
    private ScanStepCallback resultCallback;

    /**
     * Keeps the detector, the result to fill and the callback; sessionState is supplied on each
     * parse call instead.
     */
    public AadhaarFrontParser(IdDocumentDetector imageHelper, OctusResult result, ScanStepCallback resultCallback) {
        this.imageHelper = imageHelper;
        this.resultCallback = resultCallback;
        this.result = result;
    }


    /**
     * All fields stay null here, while parseAadhaarFront reads result, imageHelper and
     * resultCallback, so parsing needs the other constructor.
     */
    public AadhaarFrontParser() {

    }

    public final void parseAadhaarFront(String ocrResult, Bitmap croppedBitmap, TempDataPoint sessionState) {

        this.sessionState = sessionState;
        // Keeps the full text because ocrResult is later cut to the part before the number; both
        // cuts index into this copy, so a masked-number cut replaces the first cut rather than
        // shortening it further.
        String tempOcrResult = ocrResult;

        // Each frame is read afresh, so nothing an earlier frame read is reported for this one.
        result.setName1("");
        result.setGender("");
        result.setDateOfBirth("");
        result.setDocumentNumber1("");
        result.setDocumentNumber2("");

        //Regex strings
        String DOB_ADR = "((\\d{2}(/)){2}\\d{4})";
        String DOB_ADROLD = "((\\d{2}(-)){2}\\d{4})";
        // Three space-separated groups of four digits, e.g. "1234 5678 9012"; on a 16-digit number
        // this finds its first three groups.
        String ADR = "((\\d{4}( )){2}\\d{4})";
        String ADR_NEW = "((\\d{4}( )){3}\\d{4})";
        String YOB_ADROLD = "\\d{4}";
        // Masked form such as "XXXX XXXX 1234", matched on upper-cased text so lowercase x also
        // counts.
        String MASK_ADR = "((X{4}( )){2}\\d{4})";

        String Female_Adr = "FEMALE";
        // "MALE" also occurs inside "FEMALE", which is why the female check runs first below.
        String Male_Adr = "MALE";


        //Regex Pattern
        Pattern DOB_PATTERN = Pattern.compile(DOB_ADR);
        Pattern DOB_PATTERN_OLD = Pattern.compile(DOB_ADROLD);
        Pattern ADR_PATTERN = Pattern.compile(ADR);
        Pattern ADR_NEW_PATTERN = Pattern.compile(ADR_NEW);
        Pattern MASK_ADR_PATTERN = Pattern.compile(MASK_ADR);
        Pattern YOB_PATTERN = Pattern.compile(YOB_ADROLD);
        Pattern GENDER_FEMALE_PATTERN = Pattern.compile(Female_Adr);
        Pattern GENDER_MALE_PATTERN = Pattern.compile(Male_Adr);


        //Regex Matcher
        Matcher matcher_DOB = DOB_PATTERN.matcher(ocrResult);
        Matcher matcher_DOB_OLD = DOB_PATTERN_OLD.matcher(ocrResult);
        Matcher matcher_ADR = ADR_PATTERN.matcher(ocrResult);
        Matcher matcher_ADR_NEW = ADR_NEW_PATTERN.matcher(ocrResult);
        Matcher matcher_MASK_ADR = MASK_ADR_PATTERN.matcher(ocrResult.toUpperCase());
        Matcher matcherFemale = GENDER_FEMALE_PATTERN.matcher(ocrResult.toUpperCase());
        Matcher matcherMale = GENDER_MALE_PATTERN.matcher(ocrResult.toUpperCase());


        String gender;

        //Gender Matcher
        if (matcherFemale.find()) {
            gender = matcherFemale.group();
            gender = gender.trim();
            result.setGender(gender);
        } else if (matcherMale.find()) {
            gender = matcherMale.group();
            gender = gender.trim();
            result.setGender(gender);
        }


        //Date Of Birth Matcher
        while (matcher_DOB.find()) {
            String dob = matcher_DOB.group();
            result.setDateOfBirth(dob.trim());
        }

        //Second Date of birth matcher handler
        while (matcher_DOB_OLD.find()) {
            String dob_old = matcher_DOB_OLD.group();
            result.setDateOfBirth(dob_old.trim());
        }

        //Aadhar Matcher
        if (matcher_ADR.find()) {
            imageHelper.showIdType("Aadhaar Card");
            String adr = matcher_ADR.group();
            adr = adr.trim();
            new StringBuilder("parseADROcrResult: Aadhaar mask status ").append(imageHelper.maskStatus);
            // An unmasked status stores the number as read; any other status shows only the last
            // group, e.g. "1234 5678 9012" gives "XXXX XXXX 9012", with the full number kept in
            // DocumentNumber2.
            if (imageHelper.maskStatus.equals(Utility.Status.NO.toString())) {
                result.setDocumentNumber1(adr);
            } else {
                String last4Adr = adr.substring(adr.lastIndexOf(" ") + 1, adr.length());
                if (last4Adr.length() == 4) {
                    result.setDocumentNumber1("XXXX XXXX " + last4Adr);
                    result.setDocumentNumber2(adr);
                }
            }

            int index = matcher_ADR.start();
            // Only lines above the number are searched for the name.
            ocrResult = tempOcrResult.substring(0, index);
            new StringBuilder().append(adr).append(" index: ").append(index);
        }

        //AADHAR Mask Matcher
        if (matcher_MASK_ADR.find()) {
            imageHelper.showIdType("Aadhaar Card");
            String adrMask = matcher_MASK_ADR.group();
            adrMask = adrMask.trim();
            // Overwrites any number set above, and the "X, X" status later skips masking the saved
            // bitmap.
            result.setDocumentNumber1(adrMask);
            result.setAadhaarMaskStatus("X, X");

            int indexMaskAdr = matcher_MASK_ADR.start();
            ocrResult = tempOcrResult.substring(0, indexMaskAdr);
        } else if (result.getAadhaarMaskStatus().equals("X, X")) {
            // A frame without the masked number no longer counts as masked text.
            result.setAadhaarMaskStatus("N,N");
        }

        //New Aadhaar  matcher handler
        if (matcher_ADR_NEW.find()) {
            String adr = matcher_ADR_NEW.group();
            adr = adr.trim();
            result.setDocumentNumber2(adr);
            imageHelper.newAdr = true;
            new StringBuilder().append(adr).append(" isAdrNew ").append(imageHelper.newAdr);
        }

        // Replace those which contains Keyword
        String[] items = ocrResult.split("\\r\\n|\\n");
        new StringBuilder().append(java.util.Arrays.toString(items));

        // Matched as case-insensitive substrings, so "male" also blanks every line containing
        // "FEMALE".
        String[] mKeywords = {
                "Government of India",
                "TeT-3TH T f",
                "goven",
                "india",
                "dob",
                "male",
                "govor",
                "GOVER",
                "MERA",
                "MERI",
                "PEHACHAN"};

        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                new StringBuilder("onResponse: ").append(i).append(" ").append(items[i]);
                for (int j = 0; j < mKeywords.length; j++) {
                    String subStr = mKeywords[j];
                    if (items[i].toUpperCase().contains(subStr.toUpperCase())) {
                        items[i] = "";
                    }
                }

                // The first four digits on such a line become the date; gender defaults to "NA" so
                // year-only cards can pass the completeness check at the end.
                if (items[i].contains("Year of Birth") || items[i].toUpperCase().contains("YOB")) {
                    Matcher matcher_YOB = YOB_PATTERN.matcher(items[i]);
                    if (matcher_YOB.find()) {
                        String yob = matcher_YOB.group().trim();
                        result.setDateOfBirth(yob);
                        if (result.getGender().isEmpty()) {
                            result.setGender("NA");
                        }
                        items[i] = "";
                    }
                }
                if (items[i].toUpperCase().contains("MENT")) {
                    items[i] = "";
                }

                // Runs at most once, since a blanked line no longer matches; the same holds for
                // the two loops below.
                while (DOB_PATTERN.matcher(items[i]).find()) {
                    items[i] = "";
                }

                while (ADR_PATTERN.matcher(items[i]).find()) {
                    items[i] = "";
                }

                while (ADR_NEW_PATTERN.matcher(items[i]).find()) {
                    items[i] = "";
                }
            }

            for (int k = 0; k < items.length; k++) {
                new StringBuilder().append(k).append(" ").append(items[k]);
            }
        }

        //Name Matching
        ArrayList<String> wordList = new ArrayList<>(Arrays.asList(items));
        wordList.removeAll(Arrays.asList("", null)); // Remove empty and null entries

        // After a removal j is stepped back so the element that shifted into slot j is checked
        // next.
        for (int j = 0; j < wordList.size(); j++) {
            wordList.get(j);
            String word = wordList.get(j);
            // Drops lines containing any digit or starting with a lowercase letter or a space.
            if (Pattern.matches(".*[0-9].*", word) || (Pattern.matches("[a-z ].*", word))) {
                wordList.remove(word);
                j--;
            } else {
                // Keeps only title-case words like "Abc Def" or all-capital text, without Father,
                // MALE, BIRTH or the listed symbols, and longer than four characters.
                if (!Pattern.matches("(^[A-Z](?!\\s)[a-z]*((\\W)?[A-Z](|[a-z]+))*$)|(^[A-Z ]*$)|(^[A-Z]((?!\\s)|(.))[a-z]*((\\W)?[A-Z][a-z]+)*$)", word)
                        || word.contains("Father") || word.toUpperCase().contains("MALE") || word.toUpperCase().contains("BIRTH") || Pattern.matches(".*[!@#$%&*();:_+=|<>?{}\\[\\]~-].*", word) || (word.length() <= 4)) {
                    wordList.remove(word);
                    j--;
                }
            }
        }

        // Zero or several candidates leave Name1 empty, which keeps this frame from being
        // accepted.
        if (wordList.size() == 1) { //Name 1 print
            new StringBuilder().append(Pattern.matches("^[A-Z]", wordList.get(0)));
            Pattern pattern = Pattern.compile("^[A-Z]");
            Matcher matcher = pattern.matcher(wordList.get(0));
            if (matcher.find()) {
                String name = wordList.get(0);
                if (!name.isEmpty()) {
                    result.setName1(name);
                }
            }
        }

        result.setCode(Utility.SubType.OCR.toString());
        result.setDocumentType(Document.ADR.toString());
        result.setCountry(Country.IN.toString());
        result.setIssuingCountry(Country.IN.toString());

        if (!result.getName1().isEmpty() &&
                !result.getDateOfBirth().isEmpty() &&
                !result.getDocumentNumber1().isEmpty() &&
                !result.getGender().isEmpty()) {


            int width = croppedBitmap.getWidth();
            int height = croppedBitmap.getHeight();
            // A 640x400 crop gives 1.6 and passes the range check; a square crop gives 1.0 and
            // fails.
            double ratio = width / (double) height;

            // Compared case-insensitively with the previous complete frame, so acceptance needs at
            // least two complete frames that agree.
            if ((result.getName1().equalsIgnoreCase(sessionState.name1))
                    && (result.getGender().equalsIgnoreCase(sessionState.gender))
                    && (ratio > 1.34)
                    && (ratio < 1.80)) {

                Bitmap bmp = croppedBitmap;
                new StringBuilder("Name-match ").append(result.getName1());

                // The number is painted over unless the card text already showed it masked.
                if (!result.getAadhaarMaskStatus().equals("X, X")) {
                    bmp = imageHelper.maskAadhaarNumber(croppedBitmap);
                }

                imageHelper.saveBitmap(bmp);

                result.setFrontIdScanStatus("Success");

                resultCallback.onResult(result);

            } else {
                // Also reached when name and gender match but the ratio is out of range; the same
                // values are then stored again.
                sessionState.name1 = result.getName1();
                sessionState.gender = result.getGender();

                new StringBuilder("Name-first ").append(sessionState.name1);
            }
        }

        new StringBuilder().append(result.getDocumentNumber1()).append(" ").append(result.getDocumentNumber2()).append(" ").append(result.getName1()).append(" ").append(result.getName2()).append(" ").append(result.getDateOfBirth()).append(" ").append(result.getGender());

    }
}
