/*
 * Extracts fields from the OCR text of a single camera frame of a driving licence front and writes
 * them into a shared result object, accepting most fields only when consecutive frames agree.
 * setOcrText stores the caller's per-scan TempDataPoint, runs the Play services face detector on
 * the bitmap, and sends frames that contain a face to the text parser. Frames without a face can
 * still deliver the result, but only once the detector reports the front as saved. The parser
 * compares the document number, birth date, address and names against values remembered in the
 * TempDataPoint, saves a crop of the face, and calls onResult once the fields repeat across frames
 * and the frame has a card-like width-to-height ratio.
 */
package com.zennetia.android.sdk.scanid.ocr.parse;

import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KarnatakaLicenceParser {

    private ScanStepCallback callback;

    private IDScannerActivity activity;

    private IdDocumentDetector scanner;

    private SparseArray<Face> faces;

    private OctusResult result;

    private TempDataPoint scanState;

    /**
     * Row indexes of the address block within the split OCR lines. Because they are fields, a
     * value found in one frame stays in place for later frames until it is overwritten, and both
     * start at 0.
     */
    private int addressStartLine, addressEndLine;

    /**
     * Only stores the collaborators. scanState is assigned in setOcrText, which is the only caller
     * of the parser.
     */
    public KarnatakaLicenceParser(IdDocumentDetector documentDetector, IDScannerActivity activity, OctusResult result, ScanStepCallback callback) {
        this.scanner = documentDetector;

        this.callback = callback;

        this.result = result;

        this.activity = activity;
    }

    /**
     * Parse text from the face of the Karnataka Driving Licence.
     *
     * @param parsedText OCR text of the card.
     */
    private void parseKarnatakaOcrText(String parsedText, Bitmap finalBitmap) {

        // The date pattern matches dd/dd/dddd. The licence pattern matches forms such as
        // "12345/06-07". The postcode pattern matches three digits, a space, then three or four
        // digits, as in "123 456".
        Pattern datePattern = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Pattern licensePattern = Pattern.compile("\\b[0-9]{5}(/)[0-9]{2}(-)[0-9]{2}\\b");
        Pattern postCodePattern = Pattern.compile("\\b\\d{3}( )\\d{3,4}\\b");

        Matcher matcher1 = datePattern.matcher(parsedText);

        Matcher matcher = licensePattern.matcher(parsedText);

        String documentNumber = "";

        String address = "";

        // Each match is checked against the number kept from the previous frame: a repeat is
        // written to the result, and otherwise it becomes the new reference. When one frame has
        // several matches, the last one is what remains in scanState.
        while (matcher.find()) {
            documentNumber = matcher.group();
            if (documentNumber.equals(scanState.documentNumber)) {
                this.result.setDocumentNumber1(documentNumber);
            } else {
                scanState.documentNumber = documentNumber;
            }

        }

        // The earliest date on the card is the birth date; like the number, it is accepted only
        // after two frames in a row read the same one.
        String strDate = "";
        while (matcher1.find()) {
            String date = matcher1.group();
            // Each date is rearranged into yyyyMMdd so that string order matches calendar order.
            // For example, "05/11/1990" becomes "19901105", which sorts below "20150312" from
            // "12/03/2015", so the 1990 date is kept.
            if (strDate.isEmpty() || (date.substring(6) + date.substring(3, 5) + date.substring(0, 2))
                    .compareTo(strDate.substring(6) + strDate.substring(3, 5) + strDate.substring(0, 2)) < 0)
                strDate = date;
        }
        if (!strDate.isEmpty()) {
            if (strDate.equals(scanState.value2)) {
                this.result.setDateOfBirth(strDate);
            } else {
                scanState.value2 = strDate;
            }
        }

        // Splitting on CRLF or LF gives one entry per OCR row. Rows are later blanked in place
        // rather than removed, so their indexes stay valid for the address range.
        String[] parseStr = parsedText.split("\\r\\n|\\n");

        String[] stopWords = {"STATE", "KARNATAKA", "DRIVING", "NAME", "DATE", "BIRTH", "BLD", "GRP", "BLOOD", "GROUP", "DOB",
                "D.O.B", "ISSUE", "PH", "INDIA", "LICENCE"};

        String faceCropFilePath = "";
        if (parseStr.length > 0) {

            for (int index1 = 0; index1 < parseStr.length; index1++) {
                // line1 is an uppercase copy taken before any blanking, so address markers are
                // still found on rows that also hold a stop word.
                String line1 = parseStr[index1].toUpperCase();

                for (int c = 0; c < stopWords.length; c++) {
                    String stopWord = stopWords[c];
                    if (parseStr[index1].toUpperCase().contains(stopWord))
                        parseStr[index1] = "";
                }

                // Any later row containing one of these markers overwrites the start, so the last
                // such row wins. The end row works the same way for "BANGALORE" or a postcode.
                if (line1.contains("#") || line1.contains("1ST") || line1.contains("2ND") || line1.contains("MAIN"))
                    addressStartLine = index1;

                Matcher fetchPincode = postCodePattern.matcher(line1);

                if (line1.contains("BANGALORE") || fetchPincode.find()) {
                    addressEndLine = index1;
                }

                Matcher fetchAddress = datePattern.matcher(parseStr[index1]);

                while (fetchAddress.find()) {
                    parseStr[index1] = "";
                }

                Matcher fetchAddress1 = licensePattern.matcher(parseStr[index1]);

                while (fetchAddress1.find()) {
                    parseStr[index1] = "";
                }
            }

            // The end must lie strictly after the start. For example, start 3 and end 5 join rows
            // 3, 4 and 5, and a blanked row adds only a space.
            if (addressEndLine > 0 && addressEndLine > addressStartLine) {

                for (int i = addressStartLine; i <= addressEndLine; i++)
                    address = address + " " + parseStr[i];

                if (!address.isEmpty()) {
                    address = address.trim();
                    String currentStr = address;
                    String tempStr = scanState.address1;

                    // The similarity is scaled to a percentage and truncated. A score of 95 or
                    // more against the previous frame's address is accepted; otherwise the current
                    // text becomes the reference for the next frame.
                    int similarity = (int) (StringSimilarity.similarity(currentStr, tempStr) * 100);
                    if (similarity >= 95) {
                        this.result.setAddress1(currentStr);
                    } else {
                        scanState.address1 = currentStr;
                    }
                }
            }
        }

        //remove all empty, null and junk lines from the array
        java.util.List<String> aList = new ArrayList<>(Arrays.asList(parseStr));
        // Removing the list of "" and null drops every blank and null row.
        aList.removeAll(Arrays.asList("", null));

        for (int i1 = 0; i1 < aList.size(); i1++) {
            aList.get(i1);

            String value = aList.get(i1);

            // Rows holding a lowercase letter or a digit, any listed punctuation, or fewer than
            // five characters are dropped. Colons and slashes are not in the set. Stepping i1 back
            // rechecks the row that shifted into the freed slot.
            if (Pattern.matches(".*[a-z0-9].*", value)
                    || Pattern.matches(".*[!@#$%&*();,._+=|<>?{}\\[\\]~-].*", value) || value.length() < 5) {
                aList.remove(value);
                i1--;
            }
        }

        // Only when exactly two rows survive are they taken as name1 and name2, in that order.
        if (aList.size() == 2) {

            String name1Val = aList.get(0) == null ? " " : aList.get(0);

            String name2Val = aList.get(1) == null ? " " : aList.get(1);

            if (!name2Val.isEmpty()) {

                // Only the text after the first colon is kept, so "S/O:ABCDE" becomes "ABCDE".
                if (name2Val.contains(":")) {
                    int index = name2Val.indexOf(":");
                    name2Val = name2Val.substring(index + 1);
                }
                name2Val = name2Val.replaceAll("W/O", "").replaceAll("S/O", "").
                        replaceAll("D/O", "").replaceAll("H/O", "").
                        replaceAll("C/O", "");

                // These cover OCR misreads of relation prefixes, with "/" read as "I" or "O" read
                // as "0"; "DO" is removed only as a word of its own.
                name2Val = name2Val.replaceAll("WIO", "").replaceAll("SIO", "").
                        replaceAll("DIO", "").replaceAll("HIO", "").
                        replaceAll("CIO", "");

                name2Val = name2Val.replaceAll("W/0", "").
                        replaceAll("H/0", "").replaceAll("D/0", "").
                        replaceAll("S/0", "").
                        replaceAll("W0", "").replaceAll("\\bDO\\b", "");
            }

            this.result.setName1(name1Val);
            this.result.setName2(name2Val.trim());

        }
        // Code, type and country are set on every parsed frame, however many fields were read.
        this.result.setCode(Utility.SubType.OCR.toString());

        this.result.setDocumentType(Document.DRV.toString());

        this.result.setCountry(Country.IN.toString());

        // crop and save the detected face
        if (faces.size() > 0) {
            // Only the first detected face is used. Its box is truncated to ints and cropped only
            // when it fits inside the bitmap; for example, left 40 and width 100 fit a bitmap 600
            // pixels wide.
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

        // Once glareDetected is set, later frames skip this block, so the first saved face crop
        // stays in the result.
        if (!scanner.glareDetected && !faceCropFilePath.isEmpty()) {
            scanner.glareDetected = true;
            this.result.setFace(faceCropFilePath);
        }

        // blurDetected gates storing the first card image whose ratio lies in [1.34, 1.8). For
        // example, a 1200×800 frame gives 1.5.
        if (!scanner.blurDetected) {
            double ratio = (double) finalBitmap.getWidth() / finalBitmap.getHeight();

            if (ratio >= 1.34 && ratio < 1.8) {
                scanner.blurDetected = true;
                scanner.setCardImage(finalBitmap);
            }
        }

        if (!this.result.getName1().isEmpty() && !this.result.getName2().isEmpty() &&
                !this.result.getDateOfBirth().isEmpty() && !this.result.getDocumentNumber1().isEmpty()
                && !this.result.getAddress1().isEmpty()) {

            // The names and address are joined and compared with the same join from the previous
            // frame, kept in value3, value4 and address1. At 95% similarity on a card-shaped frame
            // the result is delivered; otherwise these values become the reference.
            String currentStr = this.result.getName1() + this.result.getName2() + this.result.getAddress1();

            String tempStr = scanState.value3 + scanState.value4 + scanState.address1;

            int similarity = (int) (StringSimilarity.similarity(currentStr, tempStr) * 100);

            double ratio = (double) finalBitmap.getWidth() / finalBitmap.getHeight();

            if (similarity >= 95 && ratio >= 1.34 && ratio < 1.8) {
                scanner.setCardImage(finalBitmap);
                callback.onResult(this.result);
            } else {
                scanState.value3 = this.result.getName1();

                scanState.value4 = this.result.getName2();

                scanState.address1 = this.result.getAddress1();
            }
        }

        this.result.getDocumentNumber1();
        this.result.getDateOfBirth();
        this.result.getIssueDate();
        this.result.getExpiryDate();
        this.result.getName1();
        this.result.getName2();
    }

    /**
     * result here is the OCR text, not the result field. temp must be non-null, since the parser
     * reads and writes it.
     */
    public final void setOcrText(String result, Bitmap bitmap, TempDataPoint temp) {

        this.scanState = temp;

        Bitmap finalBitmap = bitmap;

        // A new detector is built for each frame and released right after detection. Tracking is
        // off, so each frame is detected on its own.
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();

        FaceDetector faceDetector = new FaceDetector.Builder(activity)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();

        SparseArray<Face> sparseArray = faceDetector.detect(frame);

        faceDetector.release();

        faces = sparseArray;

        // Without a face, the frame is used only after scanner.autoFrontSaved is set. It then
        // delivers whatever the result already holds, provided the ratio fits.
        if (faces.size() > 0) {
            parseKarnatakaOcrText(result, finalBitmap);
        } else {
            if (scanner.autoFrontSaved) {
                double ratio = (double) finalBitmap.getWidth() / finalBitmap.getHeight();

                this.result.setCode(Utility.SubType.OCR.toString());

                this.result.setDocumentType(Document.DRV.toString());

                this.result.setCountry(Country.IN.toString());

                if (ratio >= 1.34 && ratio < 1.8) {
                    scanner.setCardImage(finalBitmap);
                    callback.onResult(this.result);
                }
            }
        }
    }
}
