package com.zennetia.android.sdk.scanid.parser.id;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PptBackParser {
    private TempDataPoint state;
    private IdDocumentDetector session;
    private OctusResult result;
    private ScanStepCallback callback;

    public PptBackParser() {

    }

    public PptBackParser(IdDocumentDetector session, OctusResult result, ScanStepCallback callback) {
        this.session = session;
        this.callback = callback;
        this.result = result;
    }


    /**
     * parse the backside of Passport.
     * start by splitting the text into different lines based on \n.
     * Lines with lower case letters, numbers, dates or only a few characters are dropped.
     * <p>
     * The first two remaining lines are the parents' names, the line before the
     * address is the spouse's name and the address spans three lines.
     */
    public final void parse(String frame, Bitmap frame1, TempDataPoint state) {
        this.state = state;

        // The result is discarded, so the frame still holds its line breaks for the split below.
        frame.replaceAll("\\r\\n|\\n", " ");
        if (session.idImage != null) {
            session.idImage = null;
        }
        if (result.getDocumentType().isEmpty()) {
            result.setDocumentType(Document.PPT.toString());
        }
        result.setCode(Utility.SubType.OCR.toString());
        final String[] string = frame.split("\\r\\n|\\n");
        new StringBuilder("parsePPTBackSideResult: string list ").append(Arrays.toString(string));
        List<String> stringList = new ArrayList<>(Arrays.asList(string));
        int addressIndex = 0;
        int digitLine = 0;
        int lineIndex;
        for (lineIndex = 0; lineIndex < stringList.size(); lineIndex++) {
            new StringBuilder(" List ").append(stringList.get(lineIndex));
            String check = stringList.get(lineIndex);

            // Drops lines with lower case, lone symbols, dates like 01/02/2020, long digit runs,
            // file and passport number forms, and short non-numeric lines; what remains are upper
            // case name and address lines.
            if (Pattern.matches(".*[a-z].*", check)
                    || Pattern.matches("[!@#/$%&*()_+=|<>?{}\\[\\]~-]", check)
                    || Pattern.matches("([A-Z]{1}\\d{3}( )\\d{3})", check)
                    || Pattern.matches("((\\d{2}(/)){2}\\d{4})", check)
                    || Pattern.matches("[0-9]*$", check.replaceAll(" ", "").trim()) && check.length() > 5
                    || Pattern.matches("([A-Z]{1}\\d{7})", check.replaceAll(" ", ""))
                    || Pattern.matches("([A-Z]{4}\\d{8})", check.replaceAll(" ", ""))
                    || !Pattern.matches("[0-9]*$", check.replaceAll(" ", "").trim()) && check.length() < 4
            ) {

                // lineIndex is recorded before removal, so it counts lines already kept, not the
                // position in the original text.
                if (check.toUpperCase().contains("ADDR") || check.toUpperCase().contains("RESS")) {
                    addressIndex = lineIndex;
                }
                stringList.remove(check);
                // Stepping back after removal keeps the next line, which shifts into this slot,
                // from being skipped.
                lineIndex--;

            }

        }
        // The parent, spouse and three address lines need at least five lines.
        if (stringList.size() < 5) {
            return;
        }


        // first line from index 2 that still holds a digit after removing pin codes
        Pattern pattern1 = Pattern.compile("[0-9]");
        lineIndex = 2;
        digitLine = 0;
        for (int z = 0; z <= stringList.size() - 1; z++) {
            String str = stringList.get(z);
            str = str.replaceAll("\\d{6}", "");
            str = str.replaceAll("\\d{3}( )\\d{3}", "");
            new StringBuilder("parsePPTBackSideResult: str: ").append(z).append(" ").append(str);
            Matcher matcher1 = pattern1.matcher(str);
            if (matcher1.find()) {
                new StringBuilder("parsePPTBackSideResult: set a: ").append(z).append(" Part: ").append(str);
                // A digit in line 0 or 1 is ignored, since those hold the parents' names.
                if (z >= 2) {
                    lineIndex = z;
                    digitLine = z;
                    break;
                }
            }
        }
        new StringBuilder("parsePPTBackSideResult: values a & b & x : ").append(lineIndex).append(" ").append(addressIndex).append(" ").append(digitLine);


        // A digit line found late is replaced by the address label position when that position is
        // between 1 and 4.
        if (lineIndex >= 5) {
            if (addressIndex != 0 && addressIndex < 5) {
                lineIndex = addressIndex;
            }
        }

        if (lineIndex == 2) {
            // When no line from index 2 holds a digit, lineIndex becomes 50 and the method returns below.
            lineIndex = (lineIndex != digitLine) ? 50 : 2;
        }

        if (lineIndex > 5) {
            return;
        }
        String spouse = stringList.get(0);
        if (Pattern.compile("^[A-Z ]+$").matcher(spouse).find()) {
            result.setParent1(spouse);
        }

        String parent1 = stringList.get(1);
        if (Pattern.compile("^[A-Z ]+$").matcher(parent1).find()) {
            result.setParent2(parent1);
        }

        // With lineIndex between 3 and 5 the line just before the address is the spouse; it is set only
        // when the same name was read in the previous frame.
        if (lineIndex > 2 && lineIndex <= 5) {
            String spouse1 = stringList.get(lineIndex - 1);
            new StringBuilder("parsePPTBackSideResult: set spouse name ").append(lineIndex - 1).append(" ").append(spouse1);
            Matcher matcher5 = Pattern.compile("^[A-Z ]+$").matcher(spouse1);

            if (matcher5.find()) {
                String spouse5 = matcher5.group();
                if (spouse5.equals(state.value1)) {
                    result.setSpouse(spouse5);
                } else {
                    state.value1 = spouse5;
                }

            }

        } else if (lineIndex > 5) {
            if (stringList.get(2).equals(state.value1)) {
                result.setSpouse(stringList.get(2));
            } else {
                state.value1 = stringList.get(2);
            }
        }


        String address = "";
        if (lineIndex >= 2) {
            int addressEnd = lineIndex + 3;
            // The address needs three lines starting at lineIndex; with fewer left the address stays
            // empty.
            if (addressEnd <= stringList.size()) {
                String str;
                while (lineIndex < addressEnd) {
                    str = stringList.get(lineIndex);
                    address = address + str + " ";
                    lineIndex++;
                }

            }
        }

        address = address.replaceAll("[(_+^;#@)]", "");
        address = address.replaceAll("[:]", " ");
        result.setAddress1(address.trim());
        if (result.getAddress1().isEmpty() || result.getParent1().isEmpty() || result.getParent2().isEmpty()) {

        } else {
            String a1 = result.getAddress1().replaceAll(" ", "").replaceAll("[./+^:;#|@(),-]", "");
            String a2 = state.address1.replaceAll(" ", "").replaceAll("[./+^:;#|@(),-]", "");
            // Similarity is scaled to a whole percent; 98 or more against the previous frame's
            // address counts as a stable read.
            int comparator = (int) (StringSimilarity.similarity(a1, a2) * 100.0);
            new StringBuilder("a1 & a2: ").append(a1).append(" ").append(a2);
            if (comparator >= 98) {
                session.setCardImage(frame1);
                result.setBackIdScanStatus("Success");
                callback.onResult(result);

            } else {
                // A differing address becomes the candidate for the next frame to confirm.
                state.address1 = result.getAddress1();
            }
        }
    }
}
