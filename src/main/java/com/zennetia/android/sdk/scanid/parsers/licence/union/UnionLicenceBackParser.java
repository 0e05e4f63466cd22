/*
 * Reads licence classes and an address ending at a six-digit pin code from one OCR text frame into
 * the shared result. The caller's state holds the previous frame's classes and address. Classes
 * are written only when two frames in a row match exactly. When an address and a licence type are
 * both present, the address is compared by similarity, which can set the card image and, at 95
 * percent or more, passes the result to the callback.
 */
package com.zennetia.android.sdk.scanid.parsers.licence.union;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the licence classes and the address from one OCR frame, accepting them only once
 * consecutive frames agree; per-frame memory lives in the TempDataPoint passed to parseBackText.
 */
public final class UnionLicenceBackParser {

    /**
     * Maps each class name to a whole-word regex. The map's iteration order, not the order in the
     * text, sets the order in the joined class string; that order stays fixed because the map
     * never changes.
     */
    private HashMap<String, String> licencePatterns = new HashMap<>();
    private OctusResult result;
    private ScanStepCallback callback;
    private TempDataPoint state;
    private String licenceType;
    private IdDocumentDetector scanSession;

    public UnionLicenceBackParser(IdDocumentDetector scanSession, OctusResult result, ScanStepCallback callback) {
        this.scanSession = scanSession;
        this.callback = callback;
        this.result = result;

        licencePatterns.put("HMV", "\\bHMV\\b");
        licencePatterns.put("MGV", "\\bMGV\\b");
        licencePatterns.put("LMV", "\\bLMV\\b");
        licencePatterns.put("MCWG", "\\bMCWG\\b");
    }

    public final void parseBackText(String ocrText, final Bitmap bitmap, TempDataPoint state) {
        this.state = state;
        // Cleared so the check below only sees an address from this frame; the licence type in
        // result is not cleared.
        result.setAddress1("");
        String text = ocrText.replaceAll("\\r\\n|\\n", " ");

        //License type extraction
        this.licenceType = "";
        // Every match appends its key, so a class printed twice is listed twice, e.g. "LMV, LMV".
        for (Map.Entry<String, String> entry : licencePatterns.entrySet()) {
            String type = entry.getKey();
            String pattern = entry.getValue();

            Pattern licenceType = Pattern.compile(pattern);
            Matcher match = licenceType.matcher(text);
            while (match.find()) {
                new StringBuilder().append("settingLicenceType: text ").append(match.group());
                if (!this.licenceType.isEmpty()) {
                    this.licenceType = this.licenceType + ", " + type;
                } else {
                    this.licenceType = type;
                }
            }
        }

        String foundTypes = this.licenceType;
        if (!foundTypes.isEmpty()) {

            // The licence type is only accepted once two consecutive frames agree on it
            if (foundTypes.equals(state.licenceType)) {
                // A stored type is replaced only by a longer one: "LMV" (3 chars) gives way to
                // "LMV, MCWG" (9), never the reverse.
                if ((!result.getLicenceType().isEmpty() && foundTypes.length() > result.getLicenceType().length()) || result.getLicenceType().isEmpty()) {
                    result.setLicenceType(foundTypes);
                }

            } else {
                state.licenceType = foundTypes;
            }
        }
        Pattern pinCodePattern = Pattern.compile("\\b\\d{6}\\b");

        //Address extraction
        int addressIndex = text.toUpperCase().indexOf("ADDRESS");

        // The fallback markers are "/O" and then "IO", with the address starting one character
        // before the marker; a marker at position 0 gives -1, which skips address parsing.
        if (addressIndex == -1) {
            if (text.toUpperCase().contains("/O")) {
                addressIndex = text.toUpperCase().indexOf("/O") - 1;
            } else if (text.toUpperCase().contains("IO")) {
                addressIndex = text.toUpperCase().indexOf("IO") - 1;
            }
        }
        if (addressIndex >= 0) {
            new StringBuilder().append(addressIndex);
            String add = text.substring(addressIndex, text.length());
            Matcher pinCode = pinCodePattern.matcher(add);

            if (addressIndex >= 0) {
                int addressEnd = 0;
                if (pinCode.find()) {
                    new StringBuilder().append(pinCode.group().trim());
                    addressEnd = pinCode.start();
                    new StringBuilder().append(addressEnd);

                }
                // addressEnd stays 0 when no pin is found, and a pin within the first ten
                // characters is rejected too, so such slices set no address.
                if (addressEnd > 10) {
                    // The address runs up to and including the six-digit pin code
                    String temp = add.substring(0, (addressEnd + 6)).trim();
                    // Example: "Address: 12 MAIN ROAD 560001 KA" has the pin at offset 22, so temp
                    // is "Address: 12 MAIN ROAD 560001", and this line leaves "12 MAIN ROAD
                    // 560001".
                    String address1 = temp.replaceAll("[+.^:;#|@]", "").replaceAll("Address", "").replaceAll("AddresS", "").replaceFirst("^ *", "").trim();
                    address1.trim();
                    address1.substring(0, 3).trim();
                    result.setAddress1(address1.trim());
                }
            }


            // Runs only when there is both an address and a licence type; otherwise the session's
            // frameHeight counter is incremented.
            if (!result.getAddress1().isEmpty() && !result.getLicenceType().isEmpty()) {
                String cur_AddressStr = result.getAddress1();
                String previousAddress = state.address1;

                new StringBuilder().append("Parse: current & temp add- ").append(cur_AddressStr.length()).append(" ").append(previousAddress.length()).append(" Str ").append(cur_AddressStr).append(" ").append(previousAddress);
                double similarity = StringSimilarity.similarity(cur_AddressStr, previousAddress);
                // The cast truncates, so 0.957 becomes 95 and passes the check below, while 0.949
                // becomes 94 and does not.
                int sim_percent = (int) (similarity * 100);

                // 1600x1000 gives 1.6, inside the open range 1.4 to 1.8 that a frame needs to be
                // kept as the card image.
                double AspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();

                if (sim_percent > 50 && (AspectRatio > 1.4 && AspectRatio < 1.8)) {
                    scanSession.setCardImage(bitmap);
                }

                // On a miss, the current address becomes the one the next frame is compared with;
                // on a match, state is left unchanged.
                if (sim_percent >= 95) {
                    callback.onResult(result);
                } else {
                    state.address1 = result.getAddress1();
                }
            } else {
                scanSession.frameHeight++;
            }
        }

    }

}
