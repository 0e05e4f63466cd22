/*
 * Reads OCR text from an Indian PAN card frame by frame, and fills the shared OctusResult only
 * when a value is seen in two frames in a row. The date of birth, PAN number and two name lines
 * are each first stored on the TempDataPoint. When a later frame yields the same value, that value
 * is copied to the result and recorded in the data map under keys 1 to 4. Confirmation therefore
 * relies on the caller passing a TempDataPoint that still holds the previous frame's values. After
 * parsing, a crop of the image is checked for glare. The result goes to the callback when all four
 * keys are present and the aspect ratio fits; otherwise a frame status is logged on the scanner
 * activity.
 */
package com.zennetia.android.sdk.scanid.parse.pan;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.scanlibrary.ScanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PanCardParser {

    private IdDocumentDetector reporter;
    private IDScannerActivity scannerActivity;
    private OctusResult result;
    private TempDataPoint parseState;
    private ScanStepCallback resultCallback;
    /**
     * Key 1 holds the PAN number, 2 the date of birth, 3 the first name line and 4 the second.
     * Entries are only ever put, never removed, so confirmations build up over this parser's
     * lifetime.
     */
    private HashMap<Integer, String> data = new HashMap<>();

    public PanCardParser(IdDocumentDetector reporter, IDScannerActivity scannerActivity, OctusResult result, ScanStepCallback resultCallback) {
        this.reporter = reporter;
        this.scannerActivity = scannerActivity;
        this.resultCallback = resultCallback;
        this.result = result;
    }

    public final void parsePanText(String input, final Bitmap bitmap, TempDataPoint tempData) {
        parseState = tempData;
        if(bitmap!=null){
            double finalRatio = (double) bitmap.getWidth() / bitmap.getHeight();
            String stringBuilder=  bitmap.getWidth()+"*"+bitmap.getHeight()+" ratio "+finalRatio;
        }
        //Extract the pan card date formats.
        Pattern panDatePattern1 = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Pattern panDatePattern2 = Pattern.compile("((\\d{2}(-)){2}\\d{4})");
        Pattern panDatePattern3 = Pattern.compile("((\\d{1}(/)){2}\\d{4})");
        //Extract the pan card number format
        Pattern pancardnumberformat = Pattern.compile("[a-zA-Z]{5}\\d{4}[a-zA-Z]");
        // Looser whole-word fallback in upper case only: five or six capitals, three or four
        // digits, then a capital. It is tried only when the strict pattern finds nothing.
        Pattern pancardnumberformatOCR = Pattern.compile("\\b[A-Z]{5,6}[0-9]{3,4}[A-Z]\\b");
        Matcher datePanMatcher1 = panDatePattern1.matcher(input);
        Matcher datePanMatcher2 = panDatePattern2.matcher(input);
        Matcher datePanMatcher3 = panDatePattern3.matcher(input);
        Matcher pancardnumberMatcher = pancardnumberformat.matcher(input);
        Matcher pancardnumberOCRMatcher = pancardnumberformatOCR.matcher(input);
        // The slash form is tried first, then the dash form, then single-digit day and month. A
        // date is confirmed only when it equals the one stored from the previous frame: the first
        // sighting of 01/02/1990 stores it in parseState, and a second sets it on the result under
        // key 2. A different date replaces the stored one and restarts the count.
        if (datePanMatcher1.find()) {
            String panDate = datePanMatcher1.group();
            if (!panDate.equals(parseState.dateOfBirth)) {
                parseState.dateOfBirth = panDate;
            } else {
                data.put(2, parseState.dateOfBirth);
                result.setDateOfBirth(parseState.dateOfBirth);
            }
        } else if (datePanMatcher2.find()) {
            String panDate = datePanMatcher2.group();
            if (!panDate.equals(parseState.dateOfBirth)) {
                parseState.dateOfBirth = panDate;
            } else {
                data.put(2, parseState.dateOfBirth);
                result.setDateOfBirth(parseState.dateOfBirth);
            }
        } else if (datePanMatcher3.find()) {
            String panDate = datePanMatcher3.group();
            if (!panDate.equals(parseState.dateOfBirth)) {
                parseState.dateOfBirth = panDate;
            } else {
                data.put(2, parseState.dateOfBirth);
                result.setDateOfBirth(parseState.dateOfBirth);
            }
        }
        if (pancardnumberMatcher.find()) {
            // The strict pattern accepts lower case and the match is upper-cased, so abcde1234f is
            // stored and confirmed as ABCDE1234F under the same two-frame rule.
            String panDate = pancardnumberMatcher.group().toUpperCase();
            if (!panDate.equals(parseState.documentNumber1)) {
                parseState.documentNumber1 = panDate;
            } else {
                data.put(1, parseState.documentNumber1);
                result.setDocumentNumber1(parseState.documentNumber1);
            }
        } else if (pancardnumberOCRMatcher.find()) {
            StringBuilder finalPan = new StringBuilder();
            finalPan.append(pancardnumberOCRMatcher.group().toUpperCase());
            String pannumberwithcorrection = "";
            // Only the first "O" found at indices 5 to 8 is turned into "0". If none is found
            // there, pannumberwithcorrection stays "" and is never confirmed.
            int indexFirst = finalPan.indexOf("O");
            while (indexFirst >= 0) {
                System.out.println(indexFirst);
                //Replacing letter "O" with digit "0" if it sits at index 5-8 (digit block of the pancard format)
                if (indexFirst > 4 && indexFirst < 9) {
                    // ABCDEO234F has its O at index 5 and becomes ABCDE0234F.
                    finalPan.setCharAt(indexFirst, '0');
                    pannumberwithcorrection = String.valueOf(finalPan);
                    break;
                }
                indexFirst = finalPan.indexOf("O", indexFirst + 1);
            }
            String stringBuilder = "parsePanOcrResult: PAN with Correction  " + finalPan;
            // Any differing value overwrites the stored PAN, so a fallback match with no O in the
            // digit block sets it to "" and drops a pending PAN. The isEmpty guard keeps "" from
            // being confirmed.
            if (!pannumberwithcorrection.equals(parseState.documentNumber1)) {
                parseState.documentNumber1 = pannumberwithcorrection;
            } else if (!pannumberwithcorrection.isEmpty()) {
                data.put(1, parseState.documentNumber1);
                result.setDocumentNumber1(parseState.documentNumber1);
            }
        }
        String[] lines;
        //Split the input to retrieve lines to loop through
        lines = input.split("\\r\\n|\\n");
        String resultString2 = Arrays.toString(lines);
        // A line is blanked when any of these begins a word in it, so a line such as DATE OF BIRTH
        // goes. A name whose word starts with one of them, such as OFELIA, goes too.
        String[] stringsToRemove = new String[]{
                "INCOME",
                "TAX",
                "INDIA",
                "PERMANENT",
                "NAME",
                "FATHER",
                "DATE",
                "SIGNATURE",
                "ALCPA",
                "ACCOUNT",
                "NUMBER",
                "GOVT",
                "BIRTH",
                "DEPARTMENT",
                "OF",
                "CARD",
                "HIRCT",
                "FIKCT",
                "HIKCT",
                "HIKT",
                "HIRT",
                "HIK CT",
                "HITRG RC",
                "FIRCT",
                "TIRGT",
                "HIRGTRC",
                "FIRGT",
                "ATURE"
        };
        if (lines.length > 0) {
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                String resuultbyone = "onResponse: " + lineIndex + " " + lines[lineIndex];
                for (int k = 0; k < stringsToRemove.length; k++) {
                    String s = stringsToRemove[k];
                    // A label blanks the upper-cased line where it begins a word, so a name such as
                    // SOFIA, which holds "OF" inside a word, stays.
                    if (Pattern.compile("\\b" + Pattern.quote(s)).matcher(lines[lineIndex].toUpperCase()).find()) {
                        lines[lineIndex] = "";
                    }
                    //Conditionally remove dates and ids
                    while (panDatePattern1.matcher(lines[lineIndex]).find()) {
                        lines[lineIndex] = "";
                    }
                    while (pancardnumberformat.matcher(lines[lineIndex]).find()) {
                        lines[lineIndex] = "";
                    }
                }
            }
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                String resuultbyone = "onResponse: " + lineIndex + " " + lines[lineIndex];
            }
        }
        List<String> list = new ArrayList<>(Arrays.asList(lines));
        // removeAll drops every "" and null entry, not just the first.
        list.removeAll(Arrays.asList("", null));
        for (int i = 0; i < list.size(); i++) {
            list.get(i);
            String line = list.get(i);
            // Keeps lines of five or more characters with no lower-case letter, digit or listed
            // symbol. i steps back because the list shifts left after each removal.
            if (Pattern.matches(
                    ".*[a-z0-9].*", line)
                    || Pattern.matches(".*[!@#$%&*();:_+=|<>?{}\\[\\]~-].*", line)
                    || line.length() < 5) {
                list.remove(line);
                i--;
            }
        }

        String panname1 = "";
        String panname2 = "";
        // Two lines map one to each name. With three lines L1, L2, L3, name1 is L1 and name2 is
        // "L2 L3". Four lines are paired two and two. One line, or five or more, leaves both names
        // empty, so nothing below runs.
        switch (list.size()) {
            case 1:
                break;
            case 2:
                panname1 = list.get(0) == null ? " " : list.get(0);
                panname2 = list.get(1) == null ? " " : list.get(1);
                break;
            case 3:
                panname1 = list.get(0) == null ? " " : list.get(0);
                panname2 = (list.get(1) != null && list.get(2) != null) ? list.get(1) + " " + list.get(2) : " ";
                break;
            case 4:
                panname1 = (list.get(0) != null && list.get(1) != null) ? list.get(0) + " " + list.get(1) : " ";
                panname2 = (list.get(2) != null && list.get(3) != null) ? list.get(2) + " " + list.get(3) : " ";
                break;
        }

        // Each name line follows the two-frame rule on its own, so name1 can be confirmed while
        // name2 is still pending.
        if (!panname1.isEmpty() && !panname2.isEmpty()) {

            if (!panname1.equals(parseState.name1)) {
                parseState.name1 = panname1;

            } else {
                String stringBuilder = "parsePanOcrResult: setName1: " + list;
                data.put(3, panname1);
                result.setName1(panname1);
            }
            if (!panname2.equals(parseState.name2)) {
                parseState.name2 = panname2;
            } else {
                String stringBuilder = "parsePanOcrResult: setName2: " + list;
                data.put(4, panname2);
                result.setName2(panname2);
            }
        }
        // A frame without an image is logged as status 0, as the detector logs a missing crop.
        if (bitmap == null) {
            // Returning here skips the glare check and the success check, but confirmations
            // already in the data map are kept for later frames.
            scannerActivity.logFrameStatus(Utility.LOG_STATUS_NO_ID_DETECTED);
            return;
        }
        int widthpan = bitmap.getWidth();
        int heightpan = bitmap.getHeight();
        double verticalPercentage = 0.2;
        double horizontalPercentagetopan = 0.5;
        double verticalPercentagetopan = 0.7;

        // The glare check looks only at the left half of the card, from 20% to 90% of its height.
        // For a 1000x600 bitmap, the crop starts at y=120 and is 500x420.
        int startYpan = (int) (verticalPercentage * heightpan);
        int portionHeightpan = (int) (verticalPercentagetopan * heightpan);
        int portionWidthpan = (int) (horizontalPercentagetopan * widthpan);
        Bitmap croppedpan = Bitmap.createBitmap(bitmap, 0, startYpan, portionWidthpan, portionHeightpan);
        // The crop is scored for glare. A score of 3000 or more shows the glare message as the
        // front-side error, and any lower score clears it.
        ScanActivity scanActivity = new ScanActivity();
        int glareDetectedresultpan = scanActivity.getGlareDetectedVar(croppedpan);
        int glareDetectionThresholdpan = 3000;
        boolean isGlarepan = (glareDetectedresultpan >= glareDetectionThresholdpan ? 1 : 0) != 0;
        if (isGlarepan) {
            scannerActivity.setIdErrorFront("Glare detected. Try moving away from direct light");
        } else {
            scannerActivity.setIdErrorFront("");
        }
        // These are set on every frame that has an image, whatever the parse outcome.
        result.setDocumentType(Document.PAN.toString());
        result.setCode(Utility.SubType.OCR.toString());
        result.setCountry(Country.IN.toString());
        String stringBuilder =
                "parsePanOcrResult: Data map value: " + data.values() + " Size: " + data.size();

        // Success needs all four keys and a width/height ratio of at least 1.34 and below 1.8. A
        // 1000x600 image (1.67) passes; a 1000x800 image (1.25) is logged as a wrong aspect ratio
        // and not delivered.
        if (data.size() == 4) {
            double finalRatio = (double) bitmap.getWidth() / bitmap.getHeight();
            stringBuilder= " Final "+bitmap.getWidth()+"*"+bitmap.getHeight()+" ratio "+finalRatio;
            if (finalRatio<1.34||finalRatio>=1.8){
                scannerActivity.logFrameStatus(Utility.LOG_STATUS_ID_ASPECT_RATIO_INCORRECT);
                return;
            }
            reporter.setCardImage(bitmap);
            result.setFrontIdScanStatus("Success");
            resultCallback.onResult(result);
        } else if (!(parseState.documentNumber1.isEmpty()) && data.size() < 4){
            scannerActivity.logFrameStatus(Utility.LOG_STATUS_ID_DATA_MISSING);
            return;
        }
        else if(data.size()== 0){
            scannerActivity.logFrameStatus(Utility.LOG_STATUS_NO_ID_DETECTED);
        }
    }
}
