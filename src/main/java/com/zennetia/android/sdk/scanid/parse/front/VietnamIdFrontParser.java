/*
 * Parses OCR text from the front of a Vietnamese identity card into the shared OctusResult, and
 * hands that result to the callback once every required field is filled. parseFrontText strips
 * accents to read gender and label lines, takes the first twelve-digit run as the ID number and
 * the first two full dates as birth and expiry, and pulls two address lines. The single upper-case
 * line left after filtering becomes the name. Birth and expiry dates are also written to the
 * TempDataPoint passed in, which is held as parseState for the call. Use the constructor with
 * arguments before parsing, since the no-argument one leaves the result, detector and callback
 * null.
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

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VietnamIdFrontParser {
    private IdDocumentDetector reporter;
    private OctusResult result;
    /**
     * Replaced on every parseFrontText call by the caller's TempDataPoint; only dateOfBirth and
     * expiryDate are written to it.
     */
    private TempDataPoint parseState;
    private ScanStepCallback resultCallback;

    public VietnamIdFrontParser() {
    }

    public VietnamIdFrontParser(IdDocumentDetector reporter, OctusResult result, ScanStepCallback resultCallback) {
        this.reporter = reporter;
        this.resultCallback = resultCallback;
        this.result = result;
    }

    /**
     * NFD splits each accented letter into a base letter plus combining marks, and every run of
     * those marks is then deleted, so "Giới tính" becomes "Gioi tinh".
     */
    private static String removeDiacritics(String input) {
        String original = input;
        String normalized = Normalizer.normalize(original, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // D with stroke has no combining mark to drop, so it is read as D
        return pattern.matcher(normalized).replaceAll("").replace('Đ', 'D').replace('đ', 'd');
    }


    public final void parseFrontText(String input, Bitmap bitmap, TempDataPoint data) {
        parseState = data;
        String nidDocumentType = "chứng minh nhân dân";
        // Gender is cleared first so a value from an earlier frame never carries over, and the
        // completeness check below fails unless this frame names a gender.
        result.setGender("");
        String normalizedString = removeDiacritics(input);

        // The bare "Nu" check matches "Nu" as a word on any line, so it wins over "Nam" whenever
        // both appear.
        if (normalizedString.contains("Gidi tinh: Nu") || (Pattern.compile("\\bNu\\b").matcher(normalizedString).find())) {
            result.setGender("nữ");
        } else if (normalizedString.contains("Gioi tinh: Nam")) {
            result.setGender("Nam");
        }
        // Dates and the ID are matched on the original accented text. The ID pattern also matches
        // inside a longer digit run: a thirteen-digit number yields its first twelve digits.
        Pattern pattern1 = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Pattern pattern2 = Pattern.compile("(\\d{12})");
        Pattern pattern3 = Pattern.compile("(([a-zA-Z]*(,)){2}[a-zA-Z]*)");
        Matcher matcher1 = pattern1.matcher(input);
        Matcher matcher2 = pattern2.matcher(input);
        Matcher matcher3 = pattern3.matcher(normalizedString);
        if (matcher2.find()) {
            String idNumber = matcher2.group().trim();
            result.setDocumentNumber1(idNumber);
            reporter.showIdType(nidDocumentType);
        }
        int limit = 2;
        String date1 = null;
        String date2 = null;
        // Collects at most the first two dates in the order they appear; with fewer than two, no
        // date is set on the result.
        for (int i = 0; (matcher1.find()) && i < limit; i++) {
            String date = matcher1.group(0);
            if (i == 0) {
                date1 = date;
            } else {
                date2 = date;
            }
        }
        if (date1 != null && date2 != null) {
            if (date1.length() == 10 && date2.length() == 10 && !date1.equalsIgnoreCase(date2)) {
                String report = date1.substring(6, 10) + " " + date2.substring(6, 10);
                // The date with the earlier year becomes the birth date, so 12/03/1990 and
                // 12/03/2030 give birth 1990 and expiry 2030. Equal years go to the else branch,
                // which makes the second date found the birth date.
                if (Integer.parseInt(date1.substring(6, 10)) < Integer.parseInt(date2.substring(6, 10))) {
                    parseState.dateOfBirth = date1;
                    parseState.expiryDate = date2;
                } else {
                    parseState.dateOfBirth = date2;
                    parseState.expiryDate = date1;
                }

                result.setDateOfBirth(parseState.dateOfBirth);
                result.setExpiryDate(parseState.expiryDate);
            }
        }
        String[] lines;
        // Splits on CRLF or LF so each OCR line can be tested and blanked on its own.
        lines = input.split("\\r\\n|\\n");
        String resultString2 = Arrays.toString(lines);
        String[] stringsToRemove = new String[]{
                "CHUNG MINH NHAN DAN",
                "CAN CUOC CONG DAN",
                "Ho va ten:"
        };
        if (lines.length > 0) {
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                String resuultbyone = "onResponse: " + lineIndex + " " + lines[lineIndex];
                // The line is normalised again for every label, so once a label blanks it, later
                // labels and the address checks see an empty line.
                for (int k = 0; k < stringsToRemove.length; k++) {
                    String s = stringsToRemove[k];
                    String newString = removeDiacritics(lines[lineIndex]);
                    String resuultbytwo = lineIndex + " " + newString;
                    if (newString.toUpperCase().contains(s.toUpperCase())) {
                        lines[lineIndex] = "";
                    }
                    if (newString.contains("quan")) {
                        // The index comes from the diacritic-free string but is applied to the
                        // original line. This relies on NFC input of the same length, since NFD
                        // would split letters and shift positions. If "quan" ends the line, the
                        // address is empty.
                        String addressval = lines[lineIndex].substring(Math.min(newString.indexOf("quan") + "quan".length() + 1, newString.length()), newString.length());
                        this.result.setAddress1(addressval);
                    }

                    // Address2 starts one character past the first "tru" in the line. "Noi thuong
                    // tru: 12 X" gives " 12 X", with the colon skipped and the leading space kept.
                    if (newString.contains("thuong tru")) {
                        String addressval = lines[lineIndex].substring(Math.min(newString.indexOf("tru") + "tru".length() + 1, newString.length()), newString.length());
                        this.result.setAddress2(addressval);
                    }
                    // Conditionally remove dates and ids
                    while (pattern1.matcher(lines[lineIndex]).find()) {
                        lines[lineIndex] = "";
                    }
                    while (pattern2.matcher(lines[lineIndex]).find()) {
                        lines[lineIndex] = "";
                    }
                }
            }
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                String resuultbyone = lineIndex + " " + lines[lineIndex];
            }
        }
        List<String> list = new ArrayList<>(Arrays.asList(lines));
        // removeAll drops every "" and null entry, not just the first.
        list.removeAll(Arrays.asList("", null));
        for (int i = 0; i < list.size(); i++) {
            list.get(i);
            String line = list.get(i);
            // Removes lines of three characters or fewer and any line with a lower-case a-z
            // letter, leaving upper-case text. i steps back because the list shifts left after
            // each removal.
            if (Pattern.matches("[!@#$%&*()_+=|<>?{}\\\\[\\\\]~-]", line)
                    || line.length() <= 3
                    || Pattern.matches(".*[a-z].*", line)) {
                list.remove(line);
                i--;
            }
        }
        // A name is taken only when exactly one line survives; the pattern sees it without its
        // accents. Its first word goes to name1 and the rest to name2, or "NA" if nothing follows.
        if (list.size() == 1
                && Pattern.matches("^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", removeDiacritics(list.get(0)))) {
            String name = list.get(0);
            int firstSpace = name.indexOf(' ');
            if (firstSpace > 0) {
                result.setName1(name.substring(0, firstSpace).trim());
                // The substring runs from the first space to the end of the name. A name with no
                // space, or one starting with a space, sets neither name field.
                result.setName2(name.substring(firstSpace, firstSpace + name.length() - firstSpace).trim().length() > 0
                        ? name.substring(firstSpace, firstSpace + name.length() - firstSpace).trim()
                        : "NA");
            }
        }
        // These four fields are set on every call, whether or not the card was fully read.
        result.setCode1(nidDocumentType);
        result.setCountry(Country.VN.toString());
        result.setCode(Utility.SubType.OCR.toString());
        result.setDocumentType(Document.NID.toString());
        // Only gender is cleared per call, so other fields kept on the shared result from earlier
        // frames count toward this all-eight-fields check. The image and callback are used only
        // when it passes.
        if (!result.getName1().isEmpty() && !result.getDateOfBirth().isEmpty() && !result.getName2().isEmpty() && !result.getDocumentNumber1().isEmpty() && !result.getAddress1().isEmpty() && !result.getAddress2().isEmpty() && !result.getExpiryDate().isEmpty() && !result.getGender().isEmpty()) {
            reporter.setCardImage(bitmap);
            result.setFrontIdScanStatus("Success");
            resultCallback.onResult(result);
        }
        result.getDocumentNumber1();
        result.getName1();
        result.getName2();
        result.getDateOfBirth();
        result.getGender();
        result.getAddress1();
        result.getExpiryDate();
    }
}
