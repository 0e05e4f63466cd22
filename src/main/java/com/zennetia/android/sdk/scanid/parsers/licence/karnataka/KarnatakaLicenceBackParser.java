/*
 * Reads the OCR text of a driving licence frame and fills a shared result with licence classes,
 * dates, document number, names and address, choosing a front or back parse by whether a face is
 * found. setOcrText stores the per-scan TempDataPoint, runs the Play services face detector, and
 * passes frames with a face to the front parser and all others to the back parser. Both parsers
 * gather licence classes through detectLicenceTypes and accept them only when two frames in a row
 * produce the same string, kept in scanState.value1. The front parser also requires the address to
 * repeat at 95% similarity. Each parser calls onResult once its required fields are set and the
 * frame ratio fits a card.
 */
package com.zennetia.android.sdk.scanid.parsers.licence.karnataka;

import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KarnatakaLicenceBackParser {

    private ScanStepCallback callback;

    private IDScannerActivity activity;

    private IdDocumentDetector scanner;

    private SparseArray<Face> faces;

    private OctusResult result;

    private TempDataPoint scanState;

    /**
     * Each key is the class name reported in the result, and each value is the regex that finds
     * it. The last pattern matches any capital letter, a slash, then two to four capitals. HashMap
     * iteration order does not follow insertion, so the classes appear in the map's own order.
     */
    private HashMap<String, String> licencePatterns = new HashMap();

    private String licenceTypes;

    /**
     * Holds the last address similarity percentage computed by the front parser. It keeps its
     * value on frames where no address is compared.
     */
    private int similarity;

    public KarnatakaLicenceBackParser(IdDocumentDetector documentDetector, IDScannerActivity activity, OctusResult result, ScanStepCallback callback) {
        this.scanner = documentDetector;

        this.callback = callback;

        this.result = result;

        this.activity = activity;

        licencePatterns.put("HMV", "\\bHMV\\b");

        licencePatterns.put("MGV", "\\bMGV\\b");

        licencePatterns.put("LMV", "\\bLMV\\b");

        licencePatterns.put("MCWG", "\\bMCWG\\b");

        licencePatterns.put("MCWOG", "\\bMCWOG\\b");

        licencePatterns.put("M/CY WG", "[A-Z](/)[A-Z]{2,4}");
    }

    /**
     * Every match adds its key, so two "LMV" hits give "LMV, LMV", and no match gives "". The
     * whole string, including order and repeats, must match scanState.value1 exactly for a class
     * list to be accepted.
     */
    private String detectLicenceTypes(String parsedText) {

        licenceTypes = "";
        for (Map.Entry<String, String> entry : licencePatterns.entrySet()) {
            String licenseType = entry.getKey();
            String pattern = entry.getValue();
            Matcher m = Pattern.compile(pattern).matcher(parsedText);
            while (m.find()) {
                if (!licenceTypes.isEmpty()) {
                    licenceTypes = licenceTypes + ", " + licenseType;
                } else {
                    licenceTypes = licenseType;
                }
            }
        }

        return licenceTypes;
    }

    /**
     * The ParsePosition form of SimpleDateFormat.parse returns null on unparseable text instead of
     * throwing. A null input also returns null.
     */
    private static Date parseDate(String date, String format) {
        if (date == null) {
            return null;
        }

        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date stringDate = sdf.parse(date, pos);
        return stringDate;
    }

    /**
     * Parse text from the front face of the driving licence.
     *
     * @param parsedText OCR text of the card.
     */
    private void parseUkFrontText(String parsedText, Bitmap finalBitmap) {
        // rawText keeps the line breaks for the name rows. parsedText joins lines with spaces so
        // that patterns can span line ends.
        String rawText = parsedText;

        parsedText = parsedText.replaceAll("\\r\\n|\\n", " ");

        // licence type
        String licenseType = detectLicenceTypes(parsedText);
        if (!licenseType.isEmpty()) {
            if (licenseType.equals(scanState.value1)) {
                // A confirmed class list replaces the stored one only when nothing is stored yet
                // or the new list is longer. For example, "LMV" is replaced by "LMV, MCWG" but not
                // the other way round.
                if ((!this.result.getLicenceType().isEmpty() && licenseType.length() > this.result.getLicenceType().length()) || this.result.getLicenceType().isEmpty()) {
                    this.result.setLicenceType(licenseType);
                }
            } else {
                scanState.value1 = licenseType;
            }
        }

        // dates of birth, issue and expiry
        Pattern datePattern = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Matcher matcher = datePattern.matcher(parsedText);

        // Two capitals, two digits, a space and eleven digits, as in "AB12 34567890123". The last
        // match is stored without any cross-frame check.
        Pattern licensePattern = Pattern.compile("\\b[A-Z]{2}[0-9]{2}( )[0-9]{11}\\b");
        Matcher matcher1 = licensePattern.matcher(parsedText);

        List<String> dates = new ArrayList<>();
        int index = 0;
        // The first three dates are collected, then sorted ascending: the earliest is taken as
        // birth, the middle as issue and the latest as expiry. For example, 01/02/1990, 10/05/2015
        // and 09/05/2035 map in that order. The block repeats on later matches using the same
        // three dates.
        while (matcher.find()) {
            if (index == 0 || index == 1 || index == 2) {
                dates.add(matcher.group().trim());
            }
            index++;

            if (dates.size() == 3) {

                Date date1 = parseDate(dates.get(0), "dd/MM/yyyy");

                Date date2 = parseDate(dates.get(1), "dd/MM/yyyy");

                Date date3 = parseDate(dates.get(2), "dd/MM/yyyy");

                List<Date> sortDates = new ArrayList<>();

                sortDates.add(date1);
                sortDates.add(date2);
                sortDates.add(date3);

                Collections.sort(sortDates);

                this.result.setDateOfBirth(DateFormat.format("dd/MM/yyyy", sortDates.get(0)).toString());
                this.result.setIssueDate(DateFormat.format("dd/MM/yyyy", sortDates.get(1)).toString());
                this.result.setExpiryDate(DateFormat.format("dd/MM/yyyy", sortDates.get(2)).toString());
            }
        }

        while (matcher1.find()) {
            String key = matcher1.group();
            this.result.setDocumentNumber1(key);
        }

        // lines of the original text before the address label
        String[] lines = (rawText.toUpperCase().contains("ADDR")
                ? rawText.substring(0, rawText.toUpperCase().indexOf("ADDR")) : rawText).split("\\r\\n|\\n");

        String[] stopWords = {"ADDRESS", "RULE", "DOI", "FORM", "NAME", " B.G.", "LMV", "BANGAL", "PALYA", "D.O.B", "VALID",
                "(NT)", "ISSUE", "COV", "VALID", "TILL", "UNION", "INDIA", "LICENCE", "SIGN", "WLO", "SLO", "DLO"};

        String faceCropFilePath = "";
        if (lines.length > 0) {

            for (int index1 = 0; index1 < lines.length; index1++) {

                for (int c = 0; c < stopWords.length; c++) {
                    String stopWord = stopWords[c];
                    if (lines[index1].toUpperCase().contains(stopWord))
                        lines[index1] = "";
                }

                Matcher fetchAddress = datePattern.matcher(lines[index1]);

                while (fetchAddress.find()) {
                    lines[index1] = "";
                }

                Matcher fetchAddress1 = licensePattern.matcher(lines[index1]);

                while (fetchAddress1.find()) {
                    lines[index1] = "";
                }


                // OCR can read "M/CY" as "MICY"; a hit adds "M/CY WG" unless it is already there.
                if (lines[index1].contains("MICY")) {
                    if (this.result.getLicenceType().isEmpty()) {
                        this.result.setLicenceType("M/CY WG");
                    } else if (!this.result.getLicenceType().contains("CY")) {
                        this.result.setLicenceType(this.result.getLicenceType() + ", M/CY WG");
                    }
                }
            }
        }

        //remove all empty, null and junk lines from the array
        List<String> aList = new ArrayList<>(Arrays.asList(lines));
        aList.removeAll(Arrays.asList("", null));
        for (int i1 = 0; i1 < aList.size(); i1++) {
            aList.get(i1);

            String value = aList.get(i1);

            // This punctuation set includes "." and ";" but not "," or ":". Otherwise the filter
            // works the same as the row filter on the front.
            if (Pattern.matches(".*[a-z0-9].*", value)
                    || Pattern.matches(".*[!@#$%&*().;_+=|<>?{}\\[\\]~-].*", value) || value.length() < 5) {
                aList.remove(value);
                i1--;
            }
        }

        // Exactly two surviving rows become name1 and name2, with the characters + . ^ : ; # | @
        // stripped.
        if (aList.size() == 2) {

            String name1 = aList.get(0) == null ? " " : aList.get(0);
            String name2 = aList.get(1) == null ? " " : aList.get(1);


            name1 = name1.replaceAll("[+.^:;#|@]", "");
            name2 = name2.replaceAll("[+.^:;#|@]", "");

            this.result.setName1(name1);
            this.result.setName2(name2);
        }


        Pattern postCodePattern = Pattern.compile("\\b\\d{6}\\b");
        // The address starts after the seven letters of "ADDRESS" and ends with the first
        // six-digit number. For example, ": 12 MAIN ROAD TOWN 123456" finds the number at 20, and
        // the cut at addEnd + 6 keeps the number itself.
        int addressIndex = parsedText.toUpperCase().indexOf("ADDRESS");
        if (addressIndex >= 0) {
            String substring = parsedText.substring(addressIndex + 7);
            Matcher matcher2 = postCodePattern.matcher(substring);

            int addEnd = 0;

            if (addressIndex >= 0) {
                if (matcher2.find()) {
                    matcher2.group().trim();
                    addEnd = matcher2.start();
                }

                // addEnd must exceed 10, so a number found within the first ten characters after
                // the label produces no address.
                if (addEnd > 10) {
                    String sub = substring.substring(0, addEnd + 6).trim();
                    // Punctuation, the label spellings and the two name strings are removed. The
                    // name strings are passed to replaceAll, so they are treated as regular
                    // expressions.
                    String replace = sub.replaceAll("[+.^:;#|@]", "").
                            replaceAll("Address", "").replaceAll(this.result.getName1(), "").
                            replaceAll(this.result.getName2(), "").replaceAll("AddresS", "");
                    replace = replace.replaceFirst("^ *", "");
                    String currentStr = replace.toUpperCase().trim();
                    sub = currentStr.trim();

                    sub.substring(0, 3).trim();

                    // Only cleaned text of 20 or more characters is compared with the previous
                    // frame's address.
                    if (sub.length() >= 20) {

                        String tempStr = scanState.address1;

                        similarity = (int) (StringSimilarity.similarity(sub.toUpperCase(), tempStr.toUpperCase()) * 100);
                        if (similarity >= 95) {
                            this.result.setAddress1(sub);
                        } else {
                            scanState.address1 = sub;
                        }
                    }
                }
            }
        }

        // crop and save the detected face
        if (faces.size() > 0) {
            Face face = faces.valueAt(0);
            int left = (int) face.getPosition().x;
            int top = (int) face.getPosition().y;
            int width = (int) face.getWidth();
            int height = (int) face.getHeight();
            if (finalBitmap != null &&
                    left >= 0 && top >= 0 && width >= 0 && height >= 0 &&
                    top + height <= finalBitmap.getHeight() && left + width < finalBitmap.getWidth()) {
                Bitmap croppedBmp = Bitmap.createBitmap(finalBitmap, left, top, width, height);
                faceCropFilePath = scanner.saveBitmap(croppedBmp);
            }
        }

        if (!scanner.glareDetected && !faceCropFilePath.isEmpty()) {
            scanner.glareDetected = true;
            this.result.setFace(faceCropFilePath);
        }

        // A front frame completes once the names, address, all three dates and the licence class
        // are set; the document number is not required. It is delivered when the ratio lies
        // strictly between 1.34 and 1.8.
        if (!this.result.getName1().isEmpty() && !this.result.getName2().isEmpty() &&
                !this.result.getAddress1().isEmpty() && !this.result.getDateOfBirth().isEmpty() &&
                !this.result.getExpiryDate().isEmpty() && !this.result.getIssueDate().isEmpty() &&
                !this.result.getLicenceType().isEmpty()) {

            double ratio = (double) finalBitmap.getWidth() / finalBitmap.getHeight();

            if (similarity > 50) {
                if (ratio > 1.4 && ratio < 1.8) {
                    scanner.setCardImage(finalBitmap);
                }
            }

            if (ratio > 1.34 && ratio < 1.8) {
                scanner.setCardImage(finalBitmap);
                callback.onResult(this.result);
            }

        } else {
            // not all fields are read yet
            scanner.frameHeight = scanner.frameHeight + 1;
        }

        this.result.getDocumentNumber1();
        this.result.getDateOfBirth();
        this.result.getIssueDate();
        this.result.getExpiryDate();
        this.result.getName1();
        this.result.getName2();
        this.result.getAddress1();
        this.result.getLicenceType();
    }

    /**
     * Parse text from the back face of the driving licence.
     *
     * @param parsedText OCR text of the card.
     */

    private void parseUkBackText(String parsedText, Bitmap finalBitmap) {

        parsedText = parsedText.replaceAll("\\r\\n|\\n", " ");

        // licence type
        String licenseType = detectLicenceTypes(parsedText);
        if (!licenseType.isEmpty()) {
            if (licenseType.equals(scanState.value1)) {
                if ((!this.result.getLicenceType().isEmpty() && licenseType.length() > this.result.getLicenceType().length()) || this.result.getLicenceType().isEmpty()) {
                    this.result.setLicenceType(licenseType);
                }
            } else {
                scanState.value1 = licenseType;
            }
        }

        // "MICY" is searched across the whole joined text here, rather than row by row as on the
        // front.
        if (parsedText.contains("MICY")) {
            if (this.result.getLicenceType().isEmpty()) {
                this.result.setLicenceType("M/CY WG");
            } else if (!this.result.getLicenceType().contains("CY")) {
                this.result.setLicenceType(this.result.getLicenceType() + ", M/CY WG");
            }
        }

        // dates of issue and expiry
        Pattern datePattern = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Matcher matcher = datePattern.matcher(parsedText);

        List<String> dates = new ArrayList<>();
        int index = 0;
        // Only the first two dates are used, and the later one is taken as expiry. For example,
        // 10/05/2015 and 09/05/2035 give issue 2015 and expiry 2035. Equal dates fall into the
        // else branch, which takes the first as issue. The original strings are stored as read.
        while (matcher.find()) {
            if (index == 0 || index == 1) {
                dates.add(matcher.group().trim());
            }
            index++;

            if (dates.size() == 2) {

                Date date1 = parseDate(dates.get(0), "dd/MM/yyyy");

                Date date2 = parseDate(dates.get(1), "dd/MM/yyyy");


                boolean after = date1.after(date2);

                if (after) {
                    this.result.setExpiryDate(dates.get(0));
                    this.result.setIssueDate(dates.get(1));
                } else {
                    this.result.setExpiryDate(dates.get(1));
                    this.result.setIssueDate(dates.get(0));
                }
            }
        }

        double ratio = (double) finalBitmap.getWidth() / finalBitmap.getHeight();

        // Every back frame with a ratio strictly between 1.55 and 1.75 is stored as the card
        // image, whatever fields have been read.
        if (ratio > 1.55 && ratio < 1.75) {
            scanner.setCardImage(finalBitmap);
        }

        // A back frame completes with just the licence class, issue date and expiry date.
        if (!this.result.getLicenceType().isEmpty() && !this.result.getExpiryDate().isEmpty() && !this.result.getIssueDate().isEmpty()) {
            ratio = (double) finalBitmap.getWidth() / finalBitmap.getHeight();
            if (ratio >= 1.34 && ratio < 1.8) {
                scanner.setCardImage(finalBitmap);
                callback.onResult(this.result);
            }
        }

    }

    /**
     * result here is the OCR text. temp must be non-null, since both parsers read and write it.
     */
    public final void setOcrText(String result, Bitmap bitmap, TempDataPoint temp) {

        this.scanState = temp;

        Bitmap finalBitmap = bitmap;

        int heightPixels = bitmap.getHeight();

        int widthPixels = bitmap.getWidth();

        Frame frame = new Frame.Builder().setBitmap(bitmap).build();

        FaceDetector faceDetector = new FaceDetector.Builder(activity)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();

        // The detector is built for each frame and released right after detection. The face count
        // alone decides whether the front or back parser runs.
        SparseArray<Face> sparseArray = faceDetector.detect(frame);

        faceDetector.release();

        faces = sparseArray;

        if (faces.size() > 0) {
            // For the front face of the licence
            parseUkFrontText(result, finalBitmap);
        } else {
            // For the back face of the licence
            parseUkBackText(result, finalBitmap);
        }
    }
}
