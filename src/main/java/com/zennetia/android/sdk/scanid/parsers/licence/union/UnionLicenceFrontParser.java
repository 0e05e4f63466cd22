/*
 * Reads the front of a licence from one OCR text frame. Up to three dates are assigned to birth,
 * issue and expiry by chronological order. The last document-number match is kept. If exactly two
 * lines remain after label lines, dates and numbers are removed, they become the two names. The
 * first detected face is cropped from the bitmap and saved while the session's glareDetected flag
 * is unset. The caller's state keeps the previous frame's names and number. The callback fires
 * only when a later frame agrees with them and the bitmap has a card-like aspect ratio.
 */
package com.zennetia.android.sdk.scanid.parsers.licence.union;

import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UnionLicenceFrontParser {

    private OctusResult result;
    private ScanStepCallback callback;
    private TempDataPoint state;
    private IdDocumentDetector scanSession;
    private IDScannerActivity activity;

    public UnionLicenceFrontParser(IdDocumentDetector scanSession, IDScannerActivity activity, OctusResult result, ScanStepCallback callback) {
        this.scanSession = scanSession;
        this.callback = callback;
        this.result = result;
        this.activity = activity;
    }

    /**
     * Returns null for a null input; given a ParsePosition, SimpleDateFormat also returns null
     * instead of throwing when the text does not parse.
     */
    private static Date parseDate(String dateString, String pattern) {
        if (dateString == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat frmt = new SimpleDateFormat(pattern);
        return frmt.parse(dateString, pos);

    }

    public final void parseLicence(String ocrText, final Bitmap bitmap, TempDataPoint state) {

        this.state = state;

        // Dates look like dd-MM-yyyy or dd/MM/yyyy. A document number is two capitals, two digits,
        // a space and eleven digits, e.g. "AB12 34567890123".
        Pattern datePatter1 = Pattern.compile("((\\d{2}(-)){2}\\d{4})");
        Pattern datePatter2 = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Pattern docNumberPattern = Pattern.compile("\\b[A-Z]{2}[0-9]{2}( )[0-9]{11}\\b");

        Matcher dateMatcher1 = datePatter1.matcher(ocrText);
        Matcher dateMatcher2 = datePatter2.matcher(ocrText);
        Matcher docNumberMatcher = docNumberPattern.matcher(ocrText);
        List<String> dates = new ArrayList<>();
        Date dobTemp = null, doiTemp = null, doeTemp = null;
        // varNo counts date matches across both loops, so only the first three dates are kept:
        // dash dates first, then slash dates.
        int varNo = 0;
        while (dateMatcher1.find()) {
            if (varNo == 0 || varNo == 1 || varNo == 2) {
                String date = dateMatcher1.group().trim();
                dates.add(date);
            }
            varNo++;
            new StringBuilder().append("parseDLUKOcrResult: Dates: ").append(dates.toString());

            // After three dates are collected, this block reruns on every later match with the
            // same three, so the result does not change. Dates are ordered by value, so the
            // earliest is taken as birth wherever it appears in the text.
            if (dates.size() == 3) {
                // Sorted chronologically: birth, issue, expiry
                Date dateOfBirth = parseDate(dates.get(0), "dd-MM-yyyy");
                Date dateOfIssue = parseDate(dates.get(1), "dd-MM-yyyy");
                Date dateOfExpiry = parseDate(dates.get(2), "dd-MM-yyyy");
                List<Date> listOfDates = new ArrayList();
                listOfDates.add(dateOfBirth);
                listOfDates.add(dateOfIssue);
                listOfDates.add(dateOfExpiry);
                Collections.sort(listOfDates);

                new StringBuilder().append("parseDLUKOcrResult: sorted dates: ").append(listOfDates.toString());

                dobTemp = listOfDates.get(0);
                doiTemp = listOfDates.get(1);
                doeTemp = listOfDates.get(2);

                String dob = DateFormat.format("dd-MM-yyyy", dobTemp).toString();
                String doi = DateFormat.format("dd-MM-yyyy", doiTemp).toString();
                String doe = DateFormat.format("dd-MM-yyyy", doeTemp).toString();

                result.setDateOfBirth(dob);
                result.setIssueDate(doi);
                result.setExpiryDate(doe);
            }
        }

        while (dateMatcher2.find()) {
            if (varNo == 0 || varNo == 1 || varNo == 2) {
                String date = dateMatcher2.group().trim();
                dates.add(date);
            }
            varNo++;
            new StringBuilder().append("parseDLUKOcrResult: Dates: ").append(dates.toString());

            // If the dash loop already filled three dates, any slash match recomputes them here
            // and the output switches to slash form. Example: 12-05-1990, 01/02/2015 and
            // 31/01/2035 give birth 12/05/1990, issue 01/02/2015 and expiry 31/01/2035.
            if (dates.size() == 3) {
                // Dash dates kept by the loop above are read here in their slash form.
                Date dateOfBirth = parseDate(dates.get(0).replace('-', '/'), "dd/MM/yyyy");
                Date dateOfIssue = parseDate(dates.get(1).replace('-', '/'), "dd/MM/yyyy");
                Date dateOfExpiry = parseDate(dates.get(2).replace('-', '/'), "dd/MM/yyyy");
                List<Date> listOfDates = new ArrayList();
                listOfDates.add(dateOfBirth);
                listOfDates.add(dateOfIssue);
                listOfDates.add(dateOfExpiry);
                Collections.sort(listOfDates);

                new StringBuilder().append("parseDLUKOcrResult: sorted dates: ").append(listOfDates.toString());

                dobTemp = listOfDates.get(0);
                doiTemp = listOfDates.get(1);
                doeTemp = listOfDates.get(2);

                String dob = DateFormat.format("dd/MM/yyyy", dobTemp).toString();
                String doi = DateFormat.format("dd/MM/yyyy", doiTemp).toString();
                String doe = DateFormat.format("dd/MM/yyyy", doeTemp).toString();

                result.setDateOfBirth(dob);
                result.setIssueDate(doi);
                result.setExpiryDate(doe);
            }
        }

        // Each match overwrites the previous one, so the last document number in the text wins.
        while (docNumberMatcher.find()) {
            String docNo = docNumberMatcher.group();
            result.setDocumentNumber1(docNo);
        }

        // Lines are kept separate here, unlike the date and number searches above, which run on
        // the whole text.
        String[] ocrArray = ocrText.split("\\r\\n|\\n");
        new StringBuilder().append(Arrays.toString(ocrArray));

        String[] listOfStrToBeRemoved = {"SON", "DAUGHTER", "WIFE", "NAME", "DATE", "BIRTH", "BLOOD", "GROUP", "UNKNOWN", "ISSUE", "OF", "VALID", "TILL", "UNION", "INDIA", "LICENCE"};
        if (ocrArray != null && ocrArray.length > 0) {

            // Blank out label lines, dates and the document number so only name lines remain
            for (int i = 0; i < ocrArray.length; i++) {
                new StringBuilder().append("onResponse: ").append(i).append(" ").append(ocrArray[i]);
                // Label words are matched as substrings of the upper-cased line, so a name line
                // that contains one, such as SON in JOHNSON, is also blanked.
                for (int j = 0; j < listOfStrToBeRemoved.length; j++) {
                    String str = listOfStrToBeRemoved[j];
                    if (ocrArray[i].toUpperCase().contains(str)) {
                        ocrArray[i] = "";
                    }
                }
                Matcher match1 = datePatter1.matcher(ocrArray[i]);
                if (match1.find()) {
                    ocrArray[i] = "";
                }
                Matcher match2 = datePatter2.matcher(ocrArray[i]);
                if (match2.find()) {
                    ocrArray[i] = "";
                }
                Matcher docMatch = docNumberPattern.matcher(ocrArray[i]);
                if (docMatch.find()) {
                    ocrArray[i] = "";
                }
            }

            for (int i = 0; i < ocrArray.length; i++) {
                new StringBuilder().append("parseStr: ").append(i).append(" ").append(ocrArray[i]);
            }
        }
        //Name extraction

        ArrayList<String> list = new ArrayList<String>(Arrays.asList(ocrArray));
        // Removes nulls and the entries blanked above.
        list.removeAll(Arrays.asList(null, ""));

        // A line is kept only if it has no lower-case letters, none of the listed symbols and at
        // least five characters. After a removal, i is stepped back so the element shifted into
        // slot i is checked too.
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            boolean hasLowerCase = Pattern.matches(".*[a-z].*", str);
            boolean hasSpecialChar = Pattern.matches(".*[!@#$%&*();:_+=|<>?{}\\[\\]~-].*", str);
            if (hasLowerCase || hasSpecialChar || str.length() < 5) {
                list.remove(str);
                i--;
            }
        }


        // Names are set only when exactly two lines survive; with any other count, earlier names
        // in result are left as they were.
        if (list.size() == 2) {
            String name1 = list.get(0) != null ? list.get(0) : " ";
            String name2 = list.get(1) != null ? list.get(1) : " ";

            result.setName1(name1);
            result.setName2(name2);
        }
        result.setCode(Utility.SubType.OCR.toString());
        result.setDocumentType(Document.DRV.toString());
        result.setCountry(Country.IN.toString());

        String carImagePath = "";
        // Face detection from Google Play services vision runs on the whole frame without
        // tracking, and the detector is released right after the single call.
        Frame mFrame = new Frame.Builder().setBitmap(bitmap).build();
        FaceDetector.Builder detectorBuilder = new FaceDetector.Builder(activity);
        detectorBuilder.setTrackingEnabled(false);
        detectorBuilder.setLandmarkType(FaceDetector.ALL_LANDMARKS);

        FaceDetector faceDetector = detectorBuilder.build();
        SparseArray<Face> face = faceDetector.detect(mFrame);
        faceDetector.release();
        if (face.size() > 0) {
            // Only the first detected face is used.
            Face cflFace = face.valueAt(0);

            int x = (int) cflFace.getPosition().x;
            int y = (int) cflFace.getPosition().y;
            int width = (int) cflFace.getWidth();
            int height = (int) cflFace.getHeight();

            // The crop is made only if the face box lies inside the bitmap. The right edge must
            // stay strictly inside, while the bottom edge may touch the border.
            if (bitmap != null && (x >= 0 && y >= 0 && width >= 0 && height >= 0) && ((y + height) <= bitmap.getHeight() && (x + width) < bitmap.getWidth())) {
                Bitmap bmFaceCrop = Bitmap.createBitmap(bitmap, x, y, width, height);
                carImagePath = scanSession.saveBitmap(bmFaceCrop);
            }
        }

        // The face path is stored only while glareDetected is false, and the flag is then set, so
        // later frames do not replace the face until something resets the flag.
        if (!scanSession.glareDetected && !carImagePath.isEmpty()) {
            scanSession.glareDetected = true;
            result.setFace(carImagePath);
        }

        // Birth date, expiry date, both names and the document number are required here; the issue
        // date is not.
        if (!result.getName1().isEmpty() && !result.getDateOfBirth().isEmpty() && !result.getName2().isEmpty() && !result.getDocumentNumber1().isEmpty() && !result.getExpiryDate().isEmpty()) {
            String result_final = result.getName1() + result.getName2() + result.getDocumentNumber1();
            // The values are concatenated and compared, ignoring case, with the previous frame's
            // values held in state.
            String state_final = state.name1 + state.name2 + state.documentNumber1;
            //Check aspect ratio for uk side
            double AspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();
            // The accepted aspect ratio runs from 1.34 up to but not including 1.8; e.g. 1280x800
            // gives 1.6 and passes.
            if (result_final.equalsIgnoreCase(state_final) && (AspectRatio >= 1.34 && AspectRatio < 1.8)) {
                new StringBuilder().append(" Final ").append(bitmap.getWidth()).append("*").append(bitmap.getHeight()).append(" ratio ").append(AspectRatio);
                scanSession.setCardImage(bitmap);
                callback.onResult(result);
            } else {
                // After a mismatch or a failed ratio, the current values are saved so the next
                // frame can confirm them.
                state.name1 = result.getName1();
                state.name2 = result.getName2();
                state.documentNumber1 = result.getDocumentNumber1();
            }
        }

        //Log Data
        result.getDocumentNumber1();
        result.getDateOfBirth();
        result.getIssueDate();
        result.getExpiryDate();
        result.getName1();
        result.getName2();

    }
}
