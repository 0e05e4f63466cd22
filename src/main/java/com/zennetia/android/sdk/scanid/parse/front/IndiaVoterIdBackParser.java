package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses OCR text from the back of an Indian voter ID card (EPIC): the address up to its six-digit
 * PIN, and the gender and birth date that the newer cards print on the back. The side is accepted
 * once two successive readings of the address agree closely, as with the Aadhaar back.
 */
public final class IndiaVoterIdBackParser {

    /**
     * Six digits standing alone, such as 123456; a seven-digit run does not match.
     */
    private static final Pattern PIN = Pattern.compile("\\b\\d{6}\\b");
    /**
     * Day, month and year with / or - in any mix, so 05-11/1990 matches and is stored as
     * 05/11/1990.
     */
    private static final Pattern DATE = Pattern.compile("\\b(\\d{2})[/-](\\d{2})[/-](\\d{4})\\b");
    /**
     * Applied to upper-cased text. FEMALE is tried before MALE, and the SEX forms end in the
     * letter.
     */
    private static final Pattern GENDER = Pattern.compile("\\b(FEMALE|MALE|SEX\\s*[:.]?\\s*[FM])\\b");

    private IdDocumentDetector detector;
    private OctusResult result;
    private ScanStepCallback callback;

    public IndiaVoterIdBackParser(IdDocumentDetector detector, OctusResult result, ScanStepCallback callback) {
        this.detector = detector;
        this.result = result;
        this.callback = callback;
    }

    /**
     * scanInfo.address1 holds the previous frame's address; it is replaced by this frame's when
     * the two differ.
     */
    public final void parseBackSide(String ocrText, Bitmap crop, TempDataPoint scanInfo) {
        // Line breaks become spaces so an address can span lines. Indexes found in upper are used
        // on text, which relies on upper-casing keeping the length.
        String text = ocrText.replaceAll("\\r\\n|\\n", " ");
        String upper = text.toUpperCase();

        Matcher gender = GENDER.matcher(upper);
        if (gender.find()) {
            // FEMALE starts with F and SEX: F ends with F; every other match, MALE or SEX M, maps
            // to Male.
            result.setGender(gender.group(1).startsWith("F") || gender.group(1).endsWith("F") ? "Female" : "Male");
        }
        Matcher date = DATE.matcher(text);
        if (date.find()) {
            // Only the first date-shaped run is used, with its parts kept in printed order.
            result.setDateOfBirth(date.group(1) + "/" + date.group(2) + "/" + date.group(3));
        }

        // The address starts at its label, or else at a relation marker such as "S/O".
        int start = upper.indexOf("ADDRESS");
        if (start == -1 && upper.contains("/O")) {
            // Starts one character before /O to keep the relation letter: in "ABC S/O X", /O is at
            // 5, so start is 4 and the address begins "S/O". max covers an /O at the very start.
            start = Math.max(0, upper.indexOf("/O") - 1);
        }
        if (start == -1) {
            return;
        }
        Matcher pin = PIN.matcher(text);
        // The address ends at the first PIN at or after start; with none, the frame records
        // nothing.
        if (!pin.find(start)) {
            return;
        }
        String address = text.substring(start, pin.end())
                .replaceFirst("(?i)^address\\s*[:;.]?", "")
                .replaceAll("[+^:;#|@]", "")
                .trim();
        if (address.isEmpty()) {
            return;
        }

        // Spaces, commas and slashes are dropped so that layout changes between frames don't
        // affect the comparison.
        String current = address.toUpperCase().replaceAll("[ ,/]", "");
        String previous = scanInfo.address1 == null ? "" : scanInfo.address1.toUpperCase().replaceAll("[ ,/]", "");
        // The score is truncated to a percent, so 0.949 gives 94 and fails, while 0.95 gives 95
        // and passes. With no stored address, the comparison is against an empty string.
        if ((int) (StringSimilarity.similarity(current, previous) * 100) >= 95) {
            result.setAddress1(address);
            result.setPostCode(pin.group());
            result.setBackIdScanStatus("Success");
            // The accepted frame's crop becomes the card image before the result is delivered.
            detector.setCardImage(crop);
            callback.onResult(result);
            return;
        }
        // On success the stored address is left as it was; only a disagreeing frame replaces it.
        scanInfo.address1 = address;
    }
}
