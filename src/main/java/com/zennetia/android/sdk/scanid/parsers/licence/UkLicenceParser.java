/*
 * Extracts fields from OCR text of a UK driving licence into a shared TempDataPoint and an
 * OctusResult. parseText reads the birth date, place, expiry and licence number from the whole
 * text with regexes. A filtered copy of the lines, with labels, dates and numbers blanked and
 * noisy lines dropped, supplies the last and first names from its first two entries. Values not
 * found in a call keep what the passed-in objects already held. The result goes to the callback,
 * and the card image to the detector, once both names, the birth date and the licence number are
 * non-empty.
 */
package com.zennetia.android.sdk.scanid.parsers.licence;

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

public final class UkLicenceParser {
    private TempDataPoint parsedFields;
    private IdDocumentDetector tracker;
    private ScanStepCallback callback;
    private OctusResult result;

    /**
     * parseText dereferences all three values set here.
     */
    public UkLicenceParser(IdDocumentDetector idDocumentDetectorTracker, OctusResult octusResult, ScanStepCallback resultCallback) {
        tracker = idDocumentDetectorTracker;
        callback = resultCallback;
        result = octusResult;
    }

    public void parseText(String text, Bitmap transformImage, TempDataPoint documentData) {    //Pattern and Matcher used
        //Change fields
        parsedFields = documentData;
        if (text.contains("DRIVING LICENCE") && text.contains("COUNTRY_UK")) {
            tracker.showIdType("Uk Driving Licence");
        }

        //Pattern used for Driving Licence
        Pattern pDob = Pattern.compile("((\\d{2}(-)){2}\\d{2}\\s[a-zA-Z].*)");
        // Like pDob, but with a four-digit year and any single character as separator, e.g.
        // "12.05.1985 LONDON".
        Pattern pPlaceDob = Pattern.compile("((\\d{2}(.))\\d{2}(.)\\d{4}\\s[a-zA-Z].*)");
        // Five letters, six digits and a letter, then the rest of the line; the last match in the
        // text becomes documentNumber1.
        Pattern pid = Pattern.compile("[a-zA-Z]{5}\\d{6}[a-zA-Z].*");
        // Applied to a single line, this matches any line that contains "4b" as a separate word.
        Pattern peed = Pattern.compile("^(?=.*\\b4b\\b).*$");

        //Making match for above pattern
        Matcher mDob = pDob.matcher(text);
        Matcher mPlaceDob = pPlaceDob.matcher(text);
        Matcher mId = pid.matcher(text);
        Matcher mEed = peed.matcher(text);

        String[] parseStr = text.split("\\r\\n|\\n");   //Text is split into lines

        // The line is upper-cased before the check, so these upper-case keywords match in any
        // case; exactly five entries are read.
        String[] keyWords = new String[]{"DRIVING", "LICENCE", "COUNTRY_UK", "DVLA", "9."};     //Words must not be present
        if (parseStr.length > 0) {           //refine
            for (int i = 0; i < parseStr.length; i++) {
                for (int j = 0; j < 5; j++) {
                    if (parseStr[i].toUpperCase().contains(keyWords[j]))
                        parseStr[i] = "";
                    while (pPlaceDob.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                    while (pDob.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                    while (peed.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                    while (pid.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                }
            }
        }

        // Each later match overwrites the birth date, and the country set here is reset to GB near
        // the end.
        while (mDob.find()) {
            String dob = mDob.group().trim();
            // From "12-05-85 LONDON", characters 0 to 7 give "12-05-85", and the rest, including
            // its leading space, gives " LONDON".
            String country = dob.substring(8, dob.length());       //Country
            String date = dob.substring(0, 8);                       //Uk DOB
            parsedFields.dateOfBirth = date;
            result.setDateOfBirth(date);
            result.setCountry(country);
        }

        // This loop runs after the short-date loop, so a four-digit-year match replaces that birth
        // date; "12.05.1985 LONDON" gives "12.05.1985" and, skipping index 10, "LONDON".
        while (mPlaceDob.find()) {
            String dobAndPlace = mPlaceDob.group().trim();
            String date = dobAndPlace.substring(0, 10);                   //Uk DOB
            String country = dobAndPlace.substring(11, dobAndPlace.length());
            parsedFields.dateOfBirth = date;
            mPlaceDob.group(0);
            result.setDateOfBirth(date);
            result.setCountry(country);
        }

        // The matched text stays in parsedFields.expiryDate, but the result's expiry is later
        // replaced by "NA".
        while (mEed.find()) {
            String eed = mEed.group();
            parsedFields.expiryDate = eed;
            result.setExpiryDate(eed);
        }

        while (mId.find()) {
            String id = mId.group();
            parsedFields.documentNumber1 = id;
            result.setDocumentNumber1(id);
        } //loop to find id

        ArrayList<String> parseArr = new ArrayList<>(Arrays.asList(parseStr));
        parseArr.removeAll(Arrays.asList(new String[]{"", null}));

        // Drops lines with any lower-case letter, any listed symbol, or fewer than five
        // characters; i-- keeps the next line from being skipped after a removal.
        for (int i = 0; i < parseArr.size(); i++) {             //Loop to remove unwanted data from secondary Array
            String line = parseArr.get(i);
            if (Pattern.matches(".*[a-z].*", line)
                    || Pattern.matches(".*[!@#$%&*();:_+=|<>?{}\\[\\]~-].*", line)
                    || line.length() < 5) {
                parseArr.remove(line);
                i--;
            }
        }

        if (parseArr.size() >= 2) {
            String fullName = "";
            String FaName = "";
            if (parseArr.get(0) == null) {
                fullName = " ";
            } else {
                fullName = parseArr.get(0);
            }
            if (parseArr.get(1) == null) {
                FaName = " ";
            } else {
                FaName = parseArr.get(1);
            }

            // Line 0 gives the last name and line 1 the first name, each as the last run of
            // capitals and spaces, so "2. JANE ANN" gives "JANE ANN".
            String[] splitedFullName = fullName.split("[^A-Z ]+");   //Using regex for splitting on the base of capital letters
            for (String s : splitedFullName) {
                if (!s.trim().isEmpty()) {                          //If not empty then parse last name
                    parsedFields.lastName = s.trim();
                }
                // This runs on every pass, so after the loop the result holds the last non-empty
                // piece, or the earlier last name if none was found.
                result.setName2(parsedFields.lastName);
            }

            String[] splittedFaName = FaName.split("[^A-Z ]+");
            for (String s : splittedFaName) {
                if (!s.trim().isEmpty()) {    //If not empty then parse first name name
                    parsedFields.firstName = s.trim();
                }
                result.setName1(parsedFields.firstName);
            }

        }
        // This is a fixed value, so the expiry check below always passes and the callback depends
        // only on the other four fields.
        result.setExpiryDate("NA");
        result.setCode(Utility.SubType.OCR.toString());
        result.setDocumentType(Document.DRV.toString());
        // Replaces any country taken from the place of birth above.
        result.setCountry(Country.GB.toString());
        if (!result.getName1().isEmpty()
                && !result.getDateOfBirth().isEmpty()
                && !result.getName2().isEmpty()
                && !result.getDocumentNumber1().isEmpty()
                && !result.getExpiryDate().isEmpty()) {
            tracker.setCardImage(transformImage);
            callback.onResult(result);
        }

        result.getDocumentNumber1();
        result.getDateOfBirth();
        result.getName1();
        result.getName2();
        result.getAddress1();
    }
}
