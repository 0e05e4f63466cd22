/*
 * Extracts licence fields from OCR text of a New South Wales driving licence and writes them into
 * a shared TempDataPoint and an OctusResult. parseText first blanks lines that hold card labels,
 * numbers or dates. It then reads the numbers and dates from the full text with regexes, and takes
 * the name and address from the lines that survive. Fields not matched in a call keep whatever the
 * passed-in TempDataPoint already held, so repeated calls on successive frames can fill it in step
 * by step. When name, birth date, card number and expiry are all present, the card image goes to
 * the detector and the result to the callback.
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

public final class NswLicenceParser {
    private OctusResult result;
    private TempDataPoint parsedFields;
    private IdDocumentDetector tracker;
    private ScanStepCallback callback;

    public NswLicenceParser() {
    }

    /**
     * Only this constructor sets the detector, result and callback that parseText dereferences.
     */
    public NswLicenceParser(IdDocumentDetector idDocumentDetectorTracker, OctusResult octusResult, ScanStepCallback resultCallback) {
        tracker = idDocumentDetectorTracker;
        callback = resultCallback;
        result = octusResult;
    }

    public void parseText(String text, Bitmap transformImage, TempDataPoint fields) {
        //Change fields
        parsedFields = fields;

        // Patterns for different type of records
        Pattern pNcSlNo = Pattern.compile("((\\d( ){1})\\d{3}( ){1}\\d{3}( )\\d{3})");
        // Matches any run of eight digits, including one inside a longer digit run, e.g. the first
        // eight of "123456789".
        Pattern pCnumber = Pattern.compile("\\d{8}");
        // Two digits, a three-letter upper-case month and a four-digit year, so each match is
        // exactly 11 characters long, e.g. "12 MAR 1985".
        Pattern pIssueAndExpireDate = Pattern.compile("((\\d{2}( ))[A-Z]{3}( )\\d{4})");

        //Sets pattern for different values
        Matcher mNcSlNo = pNcSlNo.matcher(text);
        Matcher mCnumber = pCnumber.matcher(text);
        Matcher mIssueAndExpireDate = pIssueAndExpireDate.matcher(text);

        //Splits text into parse String
        String[] parseStr = text.split("\\r\\n|\\n");

        // Lines containing any of these, ignoring case, are blanked so they cannot be taken as the
        // name or address; the loop below reads exactly ten entries.
        String[] keyWords = new String[]{"Driver LICence", "Lcence No", "New South Wales, Australia", "Australia", "Expiry Date", "Date of Birth", "Card Number", "Donor", "Licence Class", "New South Wales"};
        if (parseStr.length > 0) {
            for (int i = 0; i < parseStr.length; i++) {
                for (int j = 0; j < 10; j++) {
                    if (parseStr[i].toUpperCase().contains(keyWords[j].toUpperCase())) {
                        parseStr[i] = "";
                    }
                    // Blanking ends each loop because an empty line never matches, so any line
                    // holding a number or date drops out of the name and address candidates.
                    while (pCnumber.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                    while (pNcSlNo.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                    while (pIssueAndExpireDate.matcher(parseStr[i]).find()) {
                        parseStr[i] = "";
                    }
                }
            }
        }

        //Parse number from string
        while (mCnumber.find()) {
            tracker.showIdType("New south wales Driving Licence");
            // Each later match overwrites the earlier one, so the last eight-digit run in the text
            // wins.
            String C_Number = mCnumber.group().trim();
            parsedFields.documentNumber2 = C_Number;
        }
        //Parse NC SL string
        while (mNcSlNo.find()) {
            tracker.showIdType("New south wales Driving Licence");
            String NC_SL = mNcSlNo.group();
            parsedFields.documentNumber1 = NC_SL;
        }

        //Fetch Date and Expiry Date
        String date1 = null;
        String date2 = null;
        int n = 0;
        // Only the first two date matches are kept; with fewer than two, or two identical ones,
        // the birth and expiry fields are left as they were.
        while (mIssueAndExpireDate.find() && n < 2) {
            String date = mIssueAndExpireDate.group(0);
            if (n == 0) {
                date1 = date;
            } else {
                date2 = date;
            }
            n++;
        }
        // The date with the earlier year is the date of birth
        if (date1 != null && date2 != null && date1.length() == 11 && date2.length() == 11 && !date1.equalsIgnoreCase(date2)) {
            // Characters 7 to 10 hold the year: "12 MAR 1985" against "04 JUN 2027" gives 1985 <
            // 2027, so the first is the birth date; with equal years the second is taken as the
            // birth date.
            if (Integer.parseInt(date1.substring(7, 11)) < Integer.parseInt(date2.substring(7, 11))) {
                parsedFields.dateOfBirth = date1;
                parsedFields.expiryDate = date2;

            } else {
                parsedFields.dateOfBirth = date2;
                parsedFields.expiryDate = date1;
            }
        }

        // Surviving lines in their original order with blanked ones removed; the first entry is
        // treated as the full name.
        ArrayList<String> parseArr = new ArrayList<>(Arrays.asList(parseStr));
        parseArr.removeAll(Arrays.asList(new String[]{"", null}));    //Removing empty and null elements

        //Check for Name
        if (parseArr.size() > 0) {
            // The name is taken before the filter below, so it may be a line that the filter would
            // drop; where it stays, it is dropped after the filter, leaving the address lines.
            String fullName = parseArr.get(0);             //FullName
            for (int i = 0; i < parseArr.size(); i++) {
                String line = parseArr.get(i);
                // Drops lines with any lower-case letter, lines of five characters or fewer, and
                // lines that are a single listed symbol. An equal earlier line would already be
                // gone, so remove takes out the element at i, and i-- keeps the next line from
                // being skipped.
                if (Pattern.matches(".*[a-z].*", line)
                        || Pattern.matches("[!@#$%&*()_+=|<>?{}\\\\[\\\\]~-]", line)
                        || line.length() <= 5) {
                    parseArr.remove(line);
                    i--;
                }
            }
            // Removes only the first occurrence; if the filter already dropped that line, nothing
            // changes.
            parseArr.remove(fullName);

            //Parsing name
            if (parseArr.size() >= 2) {
                String add1 = "";
                String add2 = "";
                if (parseArr.get(0) == null) {
                    add1 = " ";
                } else {
                    add1 = parseArr.get(0);
                }
                if (parseArr.get(1) == null) {
                    add2 = " ";
                } else {
                    add2 = parseArr.get(1);
                }
                // Splitting "JOHN SMITH" on runs of non-capitals gives "JOHN" and "SMITH", and the
                // last non-empty piece, "SMITH", becomes the last name.
                String[] splittedName = fullName.split("[^A-Z]+");      //Using regex for splitting on the base of capital letters
                for (String s : splittedName) {
                    if (!s.isEmpty()) {           //If not empty then parse last name
                        parsedFields.lastName = s;
                    }
                }
                // The first name is what comes before the last name.
                String[] splittedAddress = fullName.split("[^A-Z]*" + parsedFields.lastName + "[^A-Z]*$");
                for (String s : splittedAddress) {
                    if (!s.isEmpty()) {           //If not empty then parse first name name
                        parsedFields.firstName = s;
                    }
                }
                // Address is built from the first two remaining lines
                for (int i = 2; i < parseArr.size() - 1; i++) {
                    String Address = parseArr.get(i);
                    String AdLength = Address;
                    if (AdLength.length() == 0) {
                        continue;
                    } else {
                        parsedFields.address = add1 + ", " + add2;
                    }
                }
            }
        }
        result.setDocumentNumber1(parsedFields.documentNumber1);
        result.setName1(parsedFields.firstName);
        result.setName2(parsedFields.lastName);
        result.setDateOfBirth(parsedFields.dateOfBirth);
        result.setExpiryDate(parsedFields.expiryDate);
        result.setDocumentNumber2(parsedFields.documentNumber2);
        result.setCode(Utility.SubType.OCR.toString());
        result.setDocumentType(Document.DRV.toString());
        // These come straight from the first two remaining lines even when fewer than four remain
        // and no combined address was built.
        if (parseArr.size() > 1) {
            result.setAddress1(parseArr.get(0) == null ? " " : parseArr.get(0));
            result.setAddress2(parseArr.get(1) == null ? " " : parseArr.get(1));
        }
        result.setState("NEW SOUTH WALES");
        result.setCountry(Country.AU.toString());
        result.setIssuingCountry(Country.AU.toString());

        // The card image and result are passed on only when all five checked fields are non-empty.
        if (!result.getName1().isEmpty()
                && !result.getDateOfBirth().isEmpty()
                && !result.getName2().isEmpty()
                && !result.getDocumentNumber1().isEmpty()
                && !result.getExpiryDate().isEmpty()) {
            tracker.setCardImage(transformImage);
            callback.onResult(result);
        }
    }
}
