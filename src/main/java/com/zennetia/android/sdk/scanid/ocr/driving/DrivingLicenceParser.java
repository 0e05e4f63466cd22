/*
 * Parses OCR text from an Indian driving licence image into the shared result, picking dates,
 * document number, holder and relation names and, on one layout, the address, by regex and line
 * filtering. The public entry point stores the TempDataPoint first and handles text containing one
 * of six labels itself; any other text goes to the private type A parser, which reads that same
 * stored state. Both paths try to crop the first detected face and save it through the detector.
 * They pass the result to the callback only when the key fields are filled and agree with the
 * values ocrState kept from the previous pass. Otherwise they store the current values, so at
 * least two consecutive agreeing passes are needed.
 */
package com.zennetia.android.sdk.scanid.ocr.driving;

import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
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

public final class DrivingLicenceParser {

    private ScanStepCallback resultCallback;
    private IdDocumentDetector idDetector;
    private TempDataPoint ocrState;
    private OctusResult result;
    private IDScannerActivity activity;
    /**
     * Three alternatives. The first is capitalised words joined by optional non-word characters,
     * such as "Ravi Kumar". The second is only capitals and spaces, such as "RAVI KUMAR", and it
     * also matches an empty line. The third lets any one character follow the initial capital.
     */
    String nameRegex = "(^[A-Z](?!\\s)[a-z]*((\\W)?[A-Z](|[a-z]+))*$)|(^[A-Z ]*$)|(^[A-Z]((?!\\s)|(.))[a-z]*((\\W)?[A-Z][a-z]+)*$)";

    /**
     * ocrState is not set here; parseOcrTypeB assigns it before either parser reads it.
     */
    public DrivingLicenceParser(IdDocumentDetector idDetector, IDScannerActivity activity, OctusResult result, ScanStepCallback resultCallback) {
        this.idDetector = idDetector;
        this.resultCallback = resultCallback;
        this.result = result;
        this.activity = activity;
    }


    /**
     * Builds a one-shot face detector, takes the first face in the SparseArray and crops its
     * bounding box. It returns whatever idDetector.saveBitmap returns for that crop, or "" when no
     * face is found or the box does not fit.
     */
    private String extractFace(Bitmap croppedImage) {
        Frame frame = new Frame.Builder().setBitmap(croppedImage).build();
        FaceDetector.Builder builder = new FaceDetector.Builder(activity);
        builder.setTrackingEnabled(false);
        builder.setLandmarkType(FaceDetector.ALL_LANDMARKS);
        FaceDetector detector = builder.build();
        SparseArray<Face> facesFromFrame = detector.detect(frame);
        // The detector is built on every call, so it is released as soon as detection ends.
        detector.release();
        if (facesFromFrame.size() > 0) {
            Face thisFace = facesFromFrame.valueAt(0);
            float left = thisFace.getPosition().x;
            float top = thisFace.getPosition().y;
            int fx = (int) left;
            int fy = (int) top;
            int fwidth = (int) thisFace.getWidth();
            int fHeight = (int) thisFace.getHeight();
            // Position and size are truncated to int. The right edge uses >=, so a box touching it
            // is rejected: for a 400-pixel-wide image, fx 300 with width 100 gives 400 and returns
            // "". A box ending exactly on the bottom edge is accepted.
            if (croppedImage == null || fx < 0 || fy < 0 || fwidth < 0 || fHeight < 0 || (fy + fHeight) > croppedImage.getHeight() || (fx + fwidth) >= croppedImage.getWidth())
                return "";
            Bitmap bitmap1 = Bitmap.createBitmap(croppedImage, fx, fy, fwidth, fHeight);
            return idDetector.saveBitmap(bitmap1);
        }
        return "";
    }

    /**
     * Returns null for null input. SimpleDateFormat.parse with a ParsePosition returns null
     * instead of throwing when nothing parses. The formatter is lenient by default, so
     * "31/02/2020" rolls over into March.
     */
    private static Date parseDate(String dateString, String dateFormat) {
        if (dateString == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(dateFormat);
        return simpledateformat.parse(dateString, pos);
    }

    /**
     * Handles cards with slash dates. Name lines are taken only from text before the first "Addr",
     * and the address from text after "ADDRESS".
     */
    private void parseOcrTypeA(String ocrResponse, Bitmap croppedImage) {
        Pattern pattern;
        // Matches dates such as "14/03/1988".
        pattern = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        // Matches numbers of the form "AB12 34567890123": two capitals, two digits, a space and
        // eleven digits.
        Pattern pattern2 = Pattern.compile("\\b[A-Z]{2}[0-9]{2}( )[0-9]{11}\\b");
        // Matches numbers of the form "F/AB123/456789/2015".
        Pattern pattern1 = Pattern.compile("\\b([A-Z](/)[A-Z]{2}\\d{3}(/)\\d{6}(/)\\d{4})\\b");
        Matcher matcher1 = pattern.matcher(ocrResponse);
        Matcher matcher2 = pattern2.matcher(ocrResponse);
        Matcher matcher3 = pattern1.matcher(ocrResponse);
        int i = 0;
        List<String> list1 = new ArrayList<String>();
        // Only the first two dates are kept; the earlier becomes the date of birth and the later
        // the issue date. For "02/07/2010" followed by "14/03/1988", date of birth is 14/03/1988.
        // Once two are kept, every further match repeats the same comparison.
        while (matcher1.find()) {
            if (i == 0 || i == 1)
                list1.add(matcher1.group().trim());
            i++;
            new StringBuilder("parseDLUKOcrResult: Dates: ").append(list1.toString());
            if (list1.size() == 2) {
                Date date1 = parseDate(list1.get(0), "dd/MM/yyyy");
                Date date2 = parseDate(list1.get(1), "dd/MM/yyyy");
                if (date1.before(date2)) {
                    result.setDateOfBirth(list1.get(0));
                    result.setIssueDate(list1.get(1));
                } else {
                    result.setDateOfBirth(list1.get(1));
                    result.setIssueDate(list1.get(0));
                }
            }
        }
        // The spaced number form is tried first; the slash form is searched only when it finds
        // nothing. In both cases the first match wins.
        if (matcher2.find()) {
            String documentNumber1 = matcher2.group();
            result.setDocumentNumber1(documentNumber1);
        } else if (matcher3.find()) {
            String documentNumber1 = matcher3.group();
            result.setDocumentNumber1(documentNumber1);
        }

        // The case-sensitive "Addr" marks where the name region ends.
        int i1 = ocrResponse.indexOf("Addr");
        String strNew;
        if (ocrResponse.contains("Addr")) {
             strNew = ocrResponse.substring(0, i1);
            // replaceAll removes every lowercase "of", including inside longer words.
            strNew = strNew.replaceAll("of", "");

        } else {

             strNew = ocrResponse.replaceAll("of", "");
        }

        final String[] parsed = strNew.split("\\r\\n|\\n");
        new StringBuilder().append(Arrays.toString(parsed));
        // A line containing any of these, compared in upper case, is taken as a label and blanked.
        String[] stop = {"DRIVING", "LICENCE", "FORM", "DOI", "D.L", "DL No", "DL. No", "D.L. No", "DL.No", "DLNo", "BIRTH", "B.G.", "B.G", "TEMP", "ADDRESS", "D.O.B", "PUNISH", "INDIA", "NAME", "NANE", "NANIE"};
        if (parsed.length > 0) {
            for (int i2 = 0; i2 < parsed.length; i2++) {


                new StringBuilder("parsed List: ").append(i2).append(" ").append(parsed[i2]);
                // The bound 21 equals the length of stop, so an entry added to stop is ignored
                // unless this bound changes too.
                for (int k = 0; k < 21; k++) {

                    String stp = stop[k];
                    if (parsed[i2].toUpperCase().contains(stp.toUpperCase()))
                        parsed[i2] = "";
                }
                Matcher matcher;
                // Lines holding a slash date or a spaced document number are blanked, so they
                // never reach the name candidates.
                matcher = pattern.matcher(parsed[i2]);
                if (matcher.find())
                    parsed[i2] = "";
                matcher = pattern2.matcher(parsed[i2]);
                if (matcher.find())
                    parsed[i2] = "";
            }

            for (int k = 0; k < parsed.length; k++) {
                new StringBuilder("parsed List remains: ").append(k).append(" ").append(parsed[k]);
            }
        }
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before anything is
        // removed. removeAll then drops the blanked lines.
        List<String> finalNameArray = new ArrayList<String>(Arrays.asList(parsed));
        finalNameArray.removeAll(Arrays.asList("", null));

        // A line is kept only if it passes the name regex or carries an S/D/W marker, has none of
        // the listed symbols and is at least 5 characters long. After each remove, i3 is
        // decremented so the element that shifts into that slot is checked next.
        for (int i3 = 0; i3 < finalNameArray.size(); i3++) {

            String sdv = finalNameArray.get(i3);
            sdv = finalNameArray.get(i3);
            if (!Pattern.matches(nameRegex, sdv) && !sdv.contains("SDW") && !sdv.contains("S/D/W")) {
                finalNameArray.remove(sdv);
                i3--;
            } else if (Pattern.matches(".*[!@#$%&*();_+=|<>?{}\\[\\]~-].*", sdv))
              /* drop lines containing special characters */ {
                finalNameArray.remove(sdv);
                i3--;
            } else if (sdv.length() < 5) {
                finalNameArray.remove(sdv);
                i3--;
            }

        }

        new StringBuilder("parseDLTNOcrResultTypeA: finalNameArray").append(finalNameArray.toString());
        // Names are set only when exactly two candidate lines remain. The line whose first 5
        // characters contain S, D and W is the relation line, and the other one is the holder's
        // name. A line left shorter than 5 characters after the symbols are stripped is checked
        // whole.
        if (finalNameArray.size() == 2) {
            String newS;
            if (finalNameArray.get(0) == null) {
                newS = " ";
            } else {
                // Stripping '/' first turns "S/D/W : RAMESH KUMAR" into "SDW : RAMESH KUMAR",
                // whose first five characters "SDW :" hold S, D and W.
                newS = finalNameArray.get(0).replaceAll("[+^/;#|@]", "");
            }
            String newE;
            if (finalNameArray.get(1) == null) {
                newE = " ";
            } else {
                newE = finalNameArray.get(1).replaceAll("[+^/;#|@]", "");
            }
            String startSDW2 = newS.substring(0, Math.min(5, newS.length()));
            String endSDW2 = newE.substring(0, Math.min(5, newE.length()));

            //Finding SDW in First line

            if (startSDW2.contains("S") && startSDW2.contains("D") && startSDW2.contains("W")) {

                newE = newE.replaceAll(":", "");
                result.setName1(newE);
                // Without a colon, every relation-marker spelling is cut out, then "of" and every
                // lowercase letter, leaving the capitals. "SDW RAMESH KUMAR" becomes "RAMESH
                // KUMAR".
                if (!newS.contains(":")) {
                    newS = newS.replaceAll("SDW", "")
                            .replaceAll("SD'W", "")
                            .replaceAll("S/D/W", "")
                            .replaceAll("S/DW", "")
                            .replaceAll("SD/W", "")
                            .replaceAll("S/D'W", "")
                            .replaceAll("SDIW", "")
                            .replaceAll("SIDW", "")
                            .replaceAll("S/DW", "");

                    newS = newS.replaceAll("S'DW", "")
                            .replaceAll("SD W", "")
                            .replaceAll("of", "")
                            .replaceAll("[a-z]", "")
                            .replaceAll("ol", "");

                    result.setName2(newS.trim());

                } else {
                    // With a colon, name2 is everything after the first colon, trimmed. From "SDW
                    // : RAMESH KUMAR" that is "RAMESH KUMAR".
                    result.setName2(newS.substring(newS.indexOf(":") + 1, newS.length()).trim());

                }
            } else if (endSDW2.contains("S") && endSDW2.contains("D") && endSDW2.contains("W")) {
                newS = newS.replaceAll(":", "");
                result.setName1(newS);
                if (!newE.contains(":")) {

                    newE = newE.replaceAll("SDW", "")
                            .replaceAll("SD'W", "")
                            .replaceAll("S/D/W", "")
                            .replaceAll("S/DW", "")
                            .replaceAll("SD/W", "")

                            .replaceAll("SIDW", "")
                            .replaceAll("SDIW", "")
                            .replaceAll("S/D'W", "")
                            .replaceAll("S/D'W", "");

                    newE = newE.replaceAll("S'DW", "")
                            .replaceAll("SD W", "")
                            .replaceAll("of", "")
                            .replaceAll("[a-z]", "")
                            .replaceAll("ol", "");

                    result.setName2(newE.trim());

                } else
                    result.setName2(newE.substring(newE.indexOf(":") + 1, newE.length()).trim());

            }

        }
        // A pin code is six digits standing as a whole word.
        Pattern pinPattern = Pattern.compile("\\b\\d{6}\\b");
        // The label is searched case-insensitively. start must be above 0, so a label at the very
        // start of the text is skipped.
        int start = ocrResponse.toUpperCase().indexOf("ADDRESS");
        if (start > 0) {
            new StringBuilder().append(start);
            // Adding 7, the length of "ADDRESS", moves the start past the label.
            start = start + 7;
            String s = ocrResponse.substring(start);

            Matcher matcher5 = pinPattern.matcher(s);
            String address = "";
            int index;
            if (matcher5.find()) {
                index = matcher5.start();
                new StringBuilder().append(index);
                // The address runs through the end of the pin code. With s = " 12 MAIN ROAD
                // CHENNAI 600001", the pin starts at 22 and the substring ends at 28.
                address = s.substring(0, index + 6).trim();

            } else {
                // With no pin code, the address ends just before "TEMP". With neither, index stays
                // at -1 or 0 and the address is not set.
                index = s.toUpperCase().indexOf("TEMP");
                new StringBuilder().append(index);
                if (index > 0) {
                    address = s.substring(0, index).trim();

                } else
                    address = "";
            }
            // Index here is the pin code or TEMP position within the text after the label. At 20
            // or less, the address is left unset. The names are removed as regexes.
            if (index > 20) {
                address = address.replaceAll("[+.^:;#|@]", "").replaceAll("Address", "").replaceAll(result.getName1(), "").replaceAll(result.getName2(), "").replaceAll("AddresS", "");
                address = address.replaceFirst("^ *", "");
                address = address.trim();
                String ss = address.trim().substring(0, Math.min(3, address.length())).trim();
                // Addresses shorter than 20 characters after cleaning are discarded.
                if (address.length() >= 20)
                    result.setAddress1(address.trim());
            }
        }

        result.setCode(Utility.SubType.OCR.toString());
        result.setDocumentType(Document.DRV.toString());
        result.setCountry(Country.IN.toString());

        String imgPath1 = extractFace(croppedImage);
        // glareDetected gates the face save. It is set after the first saved face, so later passes
        // on the same detector keep that face.
        if (!idDetector.glareDetected && !imgPath1.isEmpty()) {
            idDetector.glareDetected = true;
            result.setFace(imgPath1);
        }
        if (!result.getName1().isEmpty() && !result.getName2().isEmpty() && !result.getDateOfBirth().isEmpty() && !result.getDocumentNumber1().isEmpty() && !result.getAddress1().isEmpty()) {

            // Names and address are concatenated and compared with the values stored on the last
            // pass. The similarity is scaled by 100 and truncated, so it must be at least 0.95.
            String finalID = result.getName1() + result.getName2() + result.getAddress1();
            String intermediateID = (ocrState.name1 + ocrState.name2 + ocrState.address1);
            // The crop must have card-like proportions: 856x540 gives about 1.585 and passes,
            // while 600x400 gives 1.5 and also passes.
            double ratio = (double) croppedImage.getWidth() / croppedImage.getHeight();
            int confidence = (int) (StringSimilarity.similarity(finalID, intermediateID) * 100);
            if (confidence >= 95 && ratio >= 1.34 && ratio < 1.8) {
                new StringBuilder(" Final ").append(croppedImage.getWidth()).append("*").append(croppedImage.getHeight()).append(" ratio ").append(ratio);
                idDetector.setCardImage(croppedImage);
                resultCallback.onResult(result);
            } else {
                // A failed check stores this pass's values, so the next pass is compared against
                // them.
                ocrState.name1 = result.getName1();
                ocrState.name2 = result.getName2();
                ocrState.address1 = result.getAddress1();

            }
        }

    }

    // Cards without any of these labels are parsed with the type A layout
    public final void parseOcrTypeB(String ocrResponse, Bitmap croppedImage, TempDataPoint ocrState) {
        Pattern pattern;
        // Stored first so the type A path, called at the end, reads the same state.
        this.ocrState = ocrState;
        if (ocrResponse.toUpperCase().contains("VALIDITY") || ocrResponse.toUpperCase().contains("DATE") || ocrResponse.toUpperCase().contains("ISSUE") || ocrResponse.toUpperCase().contains("GROUP") || ocrResponse.toUpperCase().contains("FATHER") || ocrResponse.toUpperCase().contains("BLOOD")) {
            // Matches dates such as "20-01-1985".
            pattern = Pattern.compile("((\\d{2}(-)){2}\\d{4})");
            // Matches numbers such as "AB12 3456 7890123", split into 2+2, 4 and 7 characters.
            Pattern pattern2 = Pattern.compile("\\b[A-Z]{2}[0-9]{2}( )[0-9]{4}( )[0-9]{7}\\b");
            Matcher matcher1 = pattern.matcher(ocrResponse);
            Matcher matcher2 = pattern2.matcher(ocrResponse);
            int i = 0;
            List<String> list1 = new ArrayList<String>();
            // The first three dates are sorted ascending: earliest is birth, middle is issue,
            // latest is expiry. For 10-06-2015, 20-01-1985 and 19-01-2035, these give birth
            // 20-01-1985, issue 10-06-2015 and expiry 19-01-2035. They are formatted back in the
            // same dd-MM-yyyy pattern.
            while (matcher1.find()) {
                if (i == 0 || i == 1 || i == 2)
                    list1.add(matcher1.group().trim());
                i++;
                new StringBuilder("parseDLUKOcrResult: Dates: ").append(list1.toString());
                if (list1.size() == 3) {
                    Date date1 = parseDate(list1.get(0), "dd-MM-yyyy");
                    Date date2 = parseDate(list1.get(1), "dd-MM-yyyy");
                    Date date3 = parseDate(list1.get(2), "dd-MM-yyyy");
                    List<Date> sortme = new ArrayList<Date>();
                    sortme.add(date1);
                    sortme.add(date2);
                    sortme.add(date3);
                    Collections.sort(sortme);
                    new StringBuilder("parseDLUKOcrResult: sorted dates: ").append(sortme.toString());
                    CharSequence dob = DateFormat.format("dd-MM-yyyy", sortme.get(0));
                    result.setDateOfBirth(dob.toString());
                    CharSequence issueDate = DateFormat.format("dd-MM-yyyy", sortme.get(1));
                    result.setIssueDate(issueDate.toString());
                    CharSequence expDate = DateFormat.format("dd-MM-yyyy", sortme.get(2));
                    result.setExpiryDate(expDate.toString());
                }
            }
            // When the number appears more than once, the last match wins. The check below compares
            // it with the number ocrState kept from the previous pass.
            while (matcher2.find()) {
                String documentNumber1 = matcher2.group();
                result.setDocumentNumber1(documentNumber1);
            }
            String str = ocrResponse;
            final String[] parsed = str.split("\\r\\n|\\n");
            new StringBuilder().append(Arrays.toString(parsed));
            // Matching is by substring in upper case, so any line merely containing one of these,
            // such as "OF" or "SON", is blanked.
            String[] stop = {"SON", "DAUGHTER", "WIFE", "NAME", "DATE", "DL No", "BIRTH", "BLOOD", "GROUP", "ISSUE", "OF", "VALID", "TILL", "UNION", "INDIA", "LICENCE", "TAMIL", "NATION"};
            if (parsed.length > 0) {
                for (int i2 = 0; i2 < parsed.length; i2++) {

                    new StringBuilder("onResponse: ").append(i2).append(" ").append(parsed[i2]);
                    // The bound 18 equals the length of stop and must follow any change to it.
                    for (int k = 0; k < 18; k++) {

                        String stp = stop[k];
                        if (parsed[i2].toUpperCase().contains(stp.toUpperCase()))
                            parsed[i2] = "";
                    }
                    Matcher matcher;
                    matcher = pattern.matcher(parsed[i2]);
                    if (matcher.find())
                        parsed[i2] = "";

                    matcher = pattern2.matcher(parsed[i2]);
                    if (matcher.find())
                        parsed[i2] = "";
                }

                for (int k = 0; k < parsed.length; k++) {
                    new StringBuilder("parseStr: ").append(k).append(" ").append(parsed[k]);
                }
            }
            List<String> finalNameArray = new ArrayList<String>(Arrays.asList(parsed));
            finalNameArray.removeAll(Arrays.asList("", null));

            for (int i3 = 0; i3 < finalNameArray.size(); i3++) {

                String sdv = finalNameArray.get(i3);
                sdv = finalNameArray.get(i3);
                // Any lowercase letter or digit drops the line, so only all-capital name lines
                // remain on this layout.
                if (Pattern.matches(".*[a-z0-9].*", sdv)) {
                    finalNameArray.remove(sdv);
                    i3--;
                } else if (Pattern.matches(".*[!@#$%&*();:_+=|<>?{}\\[\\]~-].*", sdv))
              /* drop lines containing special characters */ {
                    finalNameArray.remove(sdv);
                    i3--;
                } else if (sdv.length() < 5) {
                    finalNameArray.remove(sdv);
                    i3--;
                }

            }

            new StringBuilder("parseDLTNOcrResultTypeB: finalNameArray").append(finalNameArray.toString());
            // With exactly two lines left, the first in text order becomes name1 and the second
            // name2.
            if (finalNameArray.size() == 2) {
                String name1;
                if (finalNameArray.get(0) == null) {
                    name1 = " ";
                } else {
                    name1 = finalNameArray.get(0);
                }
                String name2;
                if (finalNameArray.get(1) == null) {
                    name2 = " ";
                } else {
                    name2 = finalNameArray.get(1);
                }
                result.setName1(name1);
                result.setName2(name2);


            }
            result.setCode(Utility.SubType.OCR.toString());
            result.setDocumentType(Document.DRV.toString());
            result.setCountry(Country.IN.toString());


            String imgPath1 = extractFace(croppedImage);
            if (!idDetector.glareDetected && !imgPath1.isEmpty()) {

                idDetector.glareDetected = true;
                result.setFace(imgPath1);

            }

            // blurDetected acts as a once-only flag here: the first pass sets the card image when
            // the ratio fits, before any consistency check.
            if (!idDetector.blurDetected) {

                idDetector.blurDetected = true;
                double ratio = (double) croppedImage.getWidth() / croppedImage.getHeight();
                if (ratio >= 1.34 && ratio < 1.8) {
                    idDetector.setCardImage(croppedImage);
                }
            }


            // This layout requires an expiry date instead of an address.
            if (!result.getName1().isEmpty() && !result.getName2().isEmpty() && !result.getDateOfBirth().isEmpty() && !result.getDocumentNumber1().isEmpty() && !result.getExpiryDate().isEmpty()) {

                String finalID = result.getName1() + result.getName2() + result.getDocumentNumber1();
                String intermediateID = ocrState.name1 + ocrState.name2 + ocrState.documentNumber1;
                double ratio = (double) croppedImage.getWidth() / croppedImage.getHeight();

                // The match with the previous pass must be exact apart from case, and it compares
                // the document number rather than the address.
                if (finalID.equalsIgnoreCase(intermediateID)) {

                    new StringBuilder(" Final ").append(croppedImage.getWidth()).append("*").append(croppedImage.getHeight()).append(" ratio ").append(ratio);
                    resultCallback.onResult(result);

                } else {
                    this.ocrState.name1 = result.getName1();
                    this.ocrState.name2 = result.getName2();
                    this.ocrState.documentNumber1 = result.getDocumentNumber1();


                }
            }


        } else
            parseOcrTypeA(ocrResponse, croppedImage);
    }






}
