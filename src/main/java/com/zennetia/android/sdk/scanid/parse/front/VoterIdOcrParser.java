/*
 * Turns the OCR text of one camera frame of a voter ID card front into fields on a shared
 * OctusResult: names, document number, gender and date of birth. parseFrontSide runs once per
 * frame; the TempDataPoint keeps the previous frame's values and the IdDocumentDetector carries
 * counters across frames. With the detector's faceCentered flag set, names come from lines left
 * after header words are blanked; otherwise they come from the text between the document number
 * and the date or age marker. The result goes to the callback only when two successive frames
 * agree, with a confidence averaged over similarity scores.
 */
package com.zennetia.android.sdk.scanid.parse.front;

import android.graphics.Bitmap;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VoterIdOcrParser {
    /**
     * Shared across calls: supplies the faceCentered branch choice and accumulates frameWidth (sum
     * of similarity percentages), retryCount (number of comparisons) and scanRetryCount (frames
     * without a date of birth).
     */
    private IdDocumentDetector scanSession;
    private ScanStepCallback callback;
    /**
     * Reused across frames; names are reset at the start of each call, but other fields such as
     * the document number and gender can carry over from an earlier frame.
     */
    private OctusResult result;
    /**
     * Replaced by the caller's TempDataPoint on every call; it holds the previous frame's values
     * that the current frame must match before success is reported.
     */
    private TempDataPoint ocrState;
    public VoterIdOcrParser(IdDocumentDetector scanSession, OctusResult result, ScanStepCallback callback){
        this.scanSession = scanSession;
        this.callback = callback;
        this.result = result;
    }

    /**
     * Callers must feed successive frames with the same TempDataPoint for the two-frame agreement
     * check to work; a first frame normally only stores its values there.
     */
    public final void parseFrontSide(String ocrResult, Bitmap cardImage, TempDataPoint tempData) {
        ocrState = tempData;
        result.setName1("");
        result.setName2("");
        int dECIdx = 0;
        // Joining lines with spaces lets the date patterns below match values that the OCR split
        // across lines, once the spaces are also removed.
        String newLine = ocrResult.replaceAll("\\r\\n|\\n", " ");
        // Slash date such as "01/02/1990"; the next pattern is the same with dashes.
        Pattern dob = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        Pattern dob1 = Pattern.compile("((\\d{2}(-)){2}\\d{4})");



        // Masked date form such as "XA/XB/1990", two letter pairs each starting with X, then a
        // four-digit year.
        Pattern voterIDOCRPatternExp1 = Pattern.compile("((X[A-Z])(/)){2}\\d{4}");// Voter ID OCR Pattern
        // Shorter masked form, at least "XXX/1990": "XX", one more "X", any further X's, a slash
        // and four digits.
        Pattern voterIDOCRPatternExp2 = Pattern.compile("(XX)XX*(/)\\d{4}");
        // Eight characters: digit, any character, digit, any character, four digits, e.g.
        // "1.1.2000"; used as the reference date when the card states an age instead of a birth
        // date.
        Pattern epicPattern = Pattern.compile("((\\d{1}(.)){2}\\d{4})");
        // Three letters then seven digits, e.g. "ABC1234567".
        Pattern epicPatternOld = Pattern.compile("[a-zA-Z]{3}\\d{7}");
        // Seventeen characters in all, e.g. "AB/12/345/1234567".
        Pattern epicPatternNew = Pattern.compile("[a-zA-Z]{2}(/)\\d{2}(/)\\d{3}(/)\\d{7}");

        Pattern nameCutAge = Pattern.compile("\\d(2)");


        // All four date matchers scan the uppercase text with every space removed, so "01/
        // 02/1990" still matches.
        Matcher matcher = dob.matcher(newLine.replaceAll(" ", "").toUpperCase());
        Matcher matcher1 = dob1.matcher(newLine.replaceAll(" ", "").toUpperCase());
        Matcher matcher2 = voterIDOCRPatternExp1.matcher(newLine.replaceAll(" ", "").toUpperCase());
        Matcher matcher3 = voterIDOCRPatternExp2.matcher(newLine.replaceAll(" ", "").toUpperCase());
        // The first long-format number is removed first because its digits would otherwise match
        // the reference-date pattern, e.g. "5/123456" inside "AB/12/345/1234567".
        Matcher matcher4 = epicPattern.matcher(ocrResult.replaceFirst("[a-zA-Z]{2}(/)\\d{2}(/)\\d{3}(/)\\d{7}", ""));


        // These matchers are built on the text before the label stripping below, so they see the
        // original OCR lines.
        Matcher matcher5 = epicPatternOld.matcher(ocrResult);
        Matcher matcher6 = epicPatternNew.matcher(ocrResult);
        Matcher ageCutwordPattern = nameCutAge.matcher(ocrResult);


        // "MALE" also matches inside "FEMALE", which is why every gender check tests the female
        // form first.
        Matcher femalePattern = Pattern.compile("FEMALE").matcher(ocrResult.toUpperCase());
        Matcher maleatter = Pattern.compile("MALE").matcher(ocrResult.toUpperCase());

        String isEPIC = newLine.replaceAll(" ", "").toUpperCase();


        // Default end of the name region: with no date found, the region runs to the end of the
        // text.
        int nameIndex = ocrResult.length();
        if (scanSession.faceCentered){
            // The labels are stripped before the header blacklist below, which contains "NAME" and
            // "LECT"; a labelled line such as "Elector's Name: RAM KUMAR" would otherwise be
            // blanked whole instead of leaving "RAM KUMAR".
            ocrResult = ocrResult.replaceAll("FATHER'S", "");
            ocrResult = ocrResult.replaceAll("Father's", "");
            ocrResult = ocrResult.replaceAll(":", "");
            ocrResult = ocrResult.replaceAll("RELATION'S", "");
            ocrResult = ocrResult.replaceAll("Relation's", "");
            ocrResult = ocrResult.replaceAll("Rolation's", "");
            ocrResult = ocrResult.replaceAll("ELECTOR'S", "");
            ocrResult = ocrResult.replaceAll("Elector's", "");
            ocrResult = ocrResult.replaceAll("lector's", "");
            ocrResult = ocrResult.replaceAll("EPIC", "");
            ocrResult = ocrResult.replaceAll("NAME", "").replaceAll("Name", "");

            // Every short-format number found is stored and cut from the text, the last one
            // winning; with no match the number already on the result stays in place.
            while (matcher5.find()){
                String oldVId = matcher5.group();
                result.setDocumentNumber1(oldVId.toUpperCase());
                ocrResult = ocrResult.replaceAll(oldVId, "");
                scanSession.showIdType("Voter ID Card - NEW");

            }

            // Entries are tested as substrings of the uppercased line, so a short entry such as
            // "IDE" or "TION" blanks any line that contains it.
            String[] words = {"ELECTION","COMMISSION","COMISSI","COMMISION","ELECT","TOR'S","DUPLICATE",
                    "LECT","FATHER","RELATION","CARD","ELEC","NARNE","NARME","INDIA","COMMISSI","GLU",
                    "IDENTITY CARD","1DENTITY","CTOR","OVER","PHOTO","GLGUS","GGU","GLGU","SOLO","NANIE",
                    "NAINE","T T ","POTO","IDE","NAME","GLUE","EPI","TION","ON'S","XEROX","GUTB","GIT IT","NIN NIN","UNT IT","PTEDN"};
            int arraySize = words.length;
            String[] ocrResultSplitString = ocrResult.split("\\r\\n|\\n");

            if (ocrResultSplitString.length > 0) {
                // Blank out header words and too short lines
                for(int i=0 ; i< ocrResultSplitString.length; i++){
                    int j=0;
                    String r = ocrResultSplitString[i];
                    while(j<arraySize){
                        String searchString = words[j];
                        if(r.toUpperCase().contains(searchString)){
                            ocrResultSplitString[i]="";
                        }
                        j++;
                    }
                    // Tests the line as split, so a line under five characters is blanked even if
                    // no header word matched.
                    if(r.length()< 5){
                        ocrResultSplitString[i]="";
                    }

                }


            }
            List<String> names = new ArrayList<String>(Arrays.asList(ocrResultSplitString));
            String aa[]  = {"",null};
            // Drops the blanked entries so the list holds only candidate lines.
            names.removeAll(Arrays.asList(aa));
            for (int i = 0; i <names.size(); i++) {
                String name = names.get(i);

                // A line is dropped if it has a digit, starts lowercase, has one of the listed
                // symbols or is four characters or shorter; remove(Object) takes the first equal
                // entry, which is this one since an equal earlier entry would already have been
                // removed, and i-- revisits the slot that shifted down.
                if (Pattern.matches(".*[0-9].*", name) || Pattern.matches("(^[a-z]).*", name) || Pattern.matches(".*[!@#$%&*()_+=|<>?{}\\[\\]~-].*", name) || name.length() <=4) {
                    names.remove(name);
                    i--;
                }
            }

            int size;

            // 2 size split
            if ((size = names.size()) == 2) {
                String name_1 = names.get(0) == null ? "" : names.get(0);
                String name_1new = name_1.replaceAll("[-()+.;'^:#(\")]", "").trim();

                String name_2 = names.get(1) == null ? "" : names.get(1);
                String name_2new = name_2.replaceAll("[-()+.;^':#(\")]", "").trim();

                // The uppercase-first check after trimming skips a line that still begins with a
                // leftover symbol.
                Pattern first = Pattern.compile("^[A-Z].*");
                Matcher patternFirst1    = first.matcher(name_1new.trim());
                Matcher patternFirst2    = first.matcher(name_2new.trim());

                if (patternFirst1.find()){
                    result.setName1(name_1new);
                }

                if (patternFirst2.find()){
                    result.setName2(name_2new);
                }
            }

            // 4 size
            if (size == 4) {
                String name_1 = names.get(0) == null ? "" : names.get(0);
                String name_1new = name_1.replaceAll("[-()+.;'^:#(\")]", "").trim();

                String name_2 = names.get(1) == null ? "" : names.get(1);
                String name_2new = name_2.replaceAll("[-()+.;'^:#(\")]", "").trim();

                String name_3 = names.get(2) == null ? "" : names.get(2);
                String name_3new = name_3.replaceAll("[-()+.;'^:#(\")]", "").trim();

                String name_4 = names.get(3) == null ? "" : names.get(3);
                String name_4new = name_4.replaceAll("[-()+.;'^:#(\")]", "").trim();

                Pattern first = Pattern.compile("^[A-Z].*");

                Matcher patternFirst1    = first.matcher(name_1new.trim()+ name_2new.trim());
                Matcher patternFirst2    = first.matcher(name_3new.trim()+ name_4new.trim());

                if (patternFirst1.find()){
                    result.setName1(name_1new + " " + name_2new);
                }

                if (patternFirst2.find()){
                    result.setName2(name_3new + " " + name_4new);
                }
            }


            result.setExpiryDate("NA");
            result.setCountry(Country.IN.toString());
            result.setDocumentType(Document.VID.toString());
            result.setCode(Utility.SubType.OCR.toString());
            // This branch clears the date of birth; only names and the document number take part
            // in its match.
            result.setDateOfBirth("");

            if (!result.getName1().isEmpty()&&!result.getName2().isEmpty()&&!result.getDocumentNumber1().isEmpty()) {
                String tempNames_1 = result.getName1() + result.getName2() + result.getDocumentNumber1();
                // Concatenating the three fields gives one key per frame; spaces are removed next
                // so OCR spacing differences do not break a match.
                String tempNames_2 = ocrState.name1 + ocrState.name2 + ocrState.documentNumber1;



                String mainNameStr = tempNames_1.replaceAll(" ", "");
                String tempNameStr = tempNames_2.replaceAll(" ", "");

                // A stored key under five characters means no usable previous frame, so nothing is
                // scored; otherwise a similarity of 0.92 adds 92 to frameWidth.
                if(tempNameStr.length() >= 5) {
                    scanSession.frameWidth +=(int) (StringSimilarity.similarity(mainNameStr, tempNameStr) * 100);
                    scanSession.retryCount ++;
                }

                // Success needs an exact, case-insensitive match with the previous frame; on a
                // mismatch the current values are stored so the next frame is compared with them.
                if (mainNameStr.equalsIgnoreCase(tempNameStr)) {
                    if (!result.getGender().isEmpty()) {
                        result.setGender("");
                    }
                    result.setFrontIdScanStatus("success");
                    // Integer average of the scores: 92 and 100 over two comparisons give
                    // frameWidth 192 and "96".
                    result.setConfidenceIndexF(String.valueOf(scanSession.frameWidth / scanSession.retryCount));
                    scanSession.setCardImage(cardImage);
                    callback.onResult(result);

                } else {
                    ocrState.name1 = result.getName1();
                    ocrState.name2 = result.getName2();
                    ocrState.documentNumber1 = result.getDocumentNumber1();
                }
            }
        } else {

            // A short-format number reaches the result only once a later frame reads the same
            // value; the first sighting is only stored in the TempDataPoint.
            if (matcher5.find()) {
                String oldVId = matcher5.group().toUpperCase();
                if(oldVId.equalsIgnoreCase(ocrState.documentNumber1)){
                    result.setDocumentNumber1(oldVId);
                } else {
                    ocrState.documentNumber1 = oldVId;
                }
                // The name region starts at the number, so any lines above it are left out.
                dECIdx = newLine.toUpperCase().indexOf(oldVId);
                scanSession.showIdType("Voter ID Card - OLD");
            }  else {
                // No short-format number clears the stored number; the long format below can still
                // set one.
                result.setDocumentNumber1("");
            }
            // A long-format number, when present, overrides the short one and moves the region
            // start past it.
            if (matcher6.find()) {
                String prefix = matcher6.group();
                result.setDocumentNumber1(prefix);
                scanSession.showIdType("Voter ID Card - OLD");
                dECIdx = newLine.toUpperCase().indexOf(prefix.toUpperCase());
                // Move past the 17 characters of the matched number
                dECIdx = dECIdx + 17;
            }



            if (femalePattern.find()) {
                String VIDSex = femalePattern.group().trim();
                result.setGender("F");
            } else if(maleatter.find()) {
                String VIDSex = maleatter.group().trim();
                result.setGender("M");
            }


            // Holds the reference date such as "1.1.2000" when the card gives an age; it stays
            // null otherwise, which turns off both age conversions below.
            String age = null;
            // The test is case-sensitive; when the phrase is present, no date pattern is tried and
            // the name region runs to the end of the text.
            if (newLine.contains("Age as on")) {
                nameIndex = ocrResult.length();
                if (matcher4.find()) {
                    age = matcher4.group();
                }
            }  else {
                // DOB is found
                if (matcher.find()) {
                    // Each later pattern that matches overwrites both the date and the region end,
                    // so the masked forms take priority over the plain dates.
                    String Str = matcher.group();
                    if (Str.length() >= 8) {
                        result.setDateOfBirth(Str);
                    }
                    // indexOf searches the original text; when the OCR put spaces inside the date
                    // it returns -1, and the range check below then skips name extraction.
                    nameIndex = ocrResult.indexOf(Str);
                }

                if (matcher1.find()) {
                    String Str = matcher1.group();
                    if (Str.length() == 10) {
                        result.setDateOfBirth(Str);
                    }
                    nameIndex = ocrResult.indexOf(Str);
                }

                if (matcher2.find()) {
                    String Str = matcher2.group();
                    if (Str.length() >= 8) {
                        result.setDateOfBirth(Str);
                    }
                    // Only the four-digit year is searched for, since the masked prefix, found
                    // with spaces removed, may not appear verbatim in the original text.
                    nameIndex = ocrResult.indexOf(Str.substring(Str.length() - 4 ));
                }

                if (matcher3.find()) {
                    String Str = matcher3.group();
                    if (Str.length() >= 8) {
                        result.setDateOfBirth(Str);
                    }
                    nameIndex = ocrResult.indexOf(Str.substring(Str.length() - 4 ));
                }
            }


            // A second header blacklist for this branch, again matched as substrings of the
            // uppercased line; "OF" blanks any line containing it.
            String[] words = {"ELECTION","OF","CARD","ELECTION COMMISSION OF INDIA","PRADES","fRT /Sex","IDENTITY CARD",
                    "1DENTITY CARD","DENTITY CARD","ATAKA","PRADESH","TAKA","RNAT","DHYAPR","MADHYA","DHYA",
                    "PLICAT","OVER","INDIA","ADESH","HYAPR"};


            // Needs a number before the date; dECIdx stays 0 when no number was found, and since
            // nameIndex never exceeds the text length the substring stays in bounds.
            if (dECIdx >= 0 && nameIndex > 0 && dECIdx < nameIndex) {
                String[] ocrResultSplitString = ocrResult.substring(dECIdx, nameIndex).split("\\r\\n|\\n");

                if (ocrResultSplitString.length > 0) {
                    for(int i=0 ; i< ocrResultSplitString.length; i++){
                        int j=0;
                        // The age and gender checks read this copy of the line, so a line blanked
                        // by the blacklist can still supply them.
                        String r = ocrResultSplitString[i];
                        while(j<words.length){
                            String searchString = words[j];
                            if(r.toUpperCase().contains(searchString)){
                                ocrResultSplitString[i]="";
                            }
                            j++;
                        }

                        // A two digit line is the age; year of birth = year of the reference date - age
                        String ageStrNumber = "";
                        if(r.length() == 2 && age != null && r.matches("[-+]?\\d*\\.?\\d+") && age.replaceAll(" ","").length() == 8){

                            ageStrNumber = age;

                            // Reference dates containing "/" are skipped here, though the "Years"
                            // path below accepts them.
                            if(ageStrNumber.length() == 8 && !ageStrNumber.contains("/")) {
                                // The year is the last four digits, whatever the separators. With a
                                // reference of "1.1.2000" and r "35", the year is 2000 and
                                // DateOfBirth becomes "1965", a year only.
                                int year = Integer.parseInt(ageStrNumber.substring(ageStrNumber.length() - 4));
                                int cAge = Integer.parseInt(r);
                                String now_dob = String.valueOf(year - cAge);
                                result.setDateOfBirth(now_dob);
                            }
                        }

                        // A line with "Years" and a digit carries the age
                        if(r.contains("Years") && r.matches(".*\\d.*") && age != null && age.replaceAll(" ", "").length() == 8){
                            ageStrNumber = age;
                            int year = Integer.parseInt(ageStrNumber.substring(ageStrNumber.length() - 4));

                            // All non-digits are dropped. For "35 Years" this gives 35.
                            int age1 = Integer.parseInt(r.replaceAll("[^0-9]+","").replaceAll(" ", ""));

                            String now_dob = String.valueOf(year - age1);
                            result.setDateOfBirth(now_dob);
                        }

                        // Lines holding a date or a short-format number are blanked so they cannot
                        // be taken as names.
                        if (dob.matcher(ocrResultSplitString[i]).find()) {
                            ocrResultSplitString[i] = "";
                        } else if (voterIDOCRPatternExp1.matcher(ocrResultSplitString[i]).find()) {
                            ocrResultSplitString[i] = "";
                        } else if (voterIDOCRPatternExp2.matcher(ocrResultSplitString[i]).find()) {
                            ocrResultSplitString[i] = "";
                        }

                        if (epicPatternOld.matcher(ocrResultSplitString[i]).find()) {
                            ocrResultSplitString[i] = "";
                        }


                        // A "Sex" line sets gender only when none was found yet; any uppercase F
                        // in it gives "F", anything else "M".
                        if (result.getGender().isEmpty()) {
                            if (r.contains("Sex") && r.length() > 3) {
                                if (r.contains("F") || r.toUpperCase().contains("FEMALE")) {
                                    result.setGender("F");
                                } else {
                                    result.setGender("M");
                                }
                            }
                        }
                        // A lone "F" or "/F" line sets female even over an earlier value.
                        if ((r.replaceAll(" ", "").contains("F") && r.length() == 1) || (r.replaceAll(" ", "").contains("/F") && r.length() == 2)){
                            result.setGender("F");
                        }
                    }


                }

                List<String> names = new ArrayList<String>(Arrays.asList(ocrResultSplitString));
                String aa[] = {"",null};
                names.removeAll(Arrays.asList(aa));
                Pattern first = Pattern.compile("^[A-Z].*");

                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    String name1;
                    // For "Elector's Name: RAM KUMAR" the text after "NAME" is ": RAM KUMAR"; the
                    // colon turns to a space and the first run of letters and spaces gives "RAM
                    // KUMAR", in uppercase.
                    if (name.toUpperCase().contains("ELECTOR") && name.toUpperCase().contains("NAME")) {
                        name1 = name.toUpperCase().substring(name.toUpperCase().indexOf("NAME") + "NAME".length(), name.length()).trim();
                        name1 = name1.replaceAll("[-+.^;:#]"," ");
                        if (name1.length() >= 5) {
                            Pattern namePattern = Pattern.compile("[a-zA-Z][a-zA-Z ]*");
                            Matcher nameMatcher = namePattern.matcher(name1);
                            if (nameMatcher.find()) {
                                result.setName1(nameMatcher.group());
                            }
                        }
                    }
                    // Father, husband and mother lines all fill the second name; a later matching
                    // line or label overrides an earlier one.
                    if (name.toUpperCase().contains("FATHER") || name.contains("Father's") ) {
                        name1 = name.toUpperCase().substring(name.toUpperCase().indexOf("NAME") + "NAME".length(), name.length()).trim();
                        if (name1.length() >= 5) {
                            Pattern namePattern = Pattern.compile("[a-zA-Z][a-zA-Z ]*");
                            Matcher nameMatcher = namePattern.matcher(name1);
                            if (nameMatcher.find()) {
                                result.setName2(nameMatcher.group());
                            }
                        }
                    }
                    if (name.toUpperCase().contains("HUSBAND") || name.contains("Husband's") ) {
                        name1 = name.toUpperCase().substring(name.toUpperCase().indexOf("NAME") + "NAME".length(), name.length()).trim();
                        if (name1.length() >= 5) {
                            Pattern namePattern = Pattern.compile("[a-zA-Z][a-zA-Z ]*");
                            Matcher nameMatcher = namePattern.matcher(name1);
                            if (nameMatcher.find()) {
                                result.setName2(nameMatcher.group());
                            }
                        }
                    }
                    if (name.toUpperCase().contains("MOTHER") || name.contains("Mother's") ) {
                        name1 = name.toUpperCase().substring(name.toUpperCase().indexOf("NAME") + "NAME".length(), name.length()).trim();
                        if (name1.length() >= 5) {
                            Pattern namePattern = Pattern.compile("[a-zA-Z][a-zA-Z ]*");
                            Matcher nameMatcher = namePattern.matcher(name1);
                            if (nameMatcher.find()) {
                                result.setName2(nameMatcher.group());
                            }
                        }
                    }

                    // Checked per remaining line, so a later line can change the gender set
                    // earlier in the loop.
                    if (name.toUpperCase().contains("FEMALE")) {
                        result.setGender("F");
                    }else if (name.toUpperCase().contains("MALE")) {
                        result.setGender("M");
                    }



                    // Spaces and colons are removed before the shape test, so "RAM KUMAR" is
                    // tested as "RAMKUMAR" (all capitals) and "Ram Kumar" as "RamKumar"
                    // (capitalised words); both are kept.
                    name1 = name.replaceAll(":","").replaceAll(" ","").trim();
                    // Labelled lines were already harvested above, so they are dropped here along
                    // with anything that is not a bare name, leaving unlabelled name lines.
                    if (Pattern.matches(".*[0-9].*", name1) ||
                            Pattern.matches("[a-z ].*", name1) ||
                            Pattern.matches(".*[!@#,$%&*();_/+=|<>?{}\\[\\]~-].*", name) ||
                            !(Pattern.matches("(^[A-Z](?!\\s)[a-z]*((\\W)?[A-Z][a-z]+)*$)|(^[A-Z ]*$)",name1)) ||
                            name1.length() <=4 || name.contains("Sex") || name.contains("Date")
                            || name.contains("Fat") || name.contains("Husb") || name.contains("Relation") || name.contains("Moth")
                            || name.toUpperCase().contains("MALE") || name.toUpperCase().contains("MAIE") || name.toUpperCase().contains("CTOR")){
                        names.remove(name);
                        i--;
                    }
                }


                // Two bare lines override any labelled names, first line as the first name and
                // second as the second name.
                if (names.size() == 2) {
                    String name_1 = names.get(0) == null ? " " : names.get(0);
                    String name_1new = name_1.replaceAll("[-+.^;:#]", "");

                    String name_2 = names.get(1) == null ? " " : names.get(1);
                    String name_2new = name_2.replaceAll("[-+.^;:#]", "");

                    Matcher first1    = first.matcher(name_1new.trim());
                    Matcher first2    = first.matcher(name_2new.trim());

                    if (first1.find()){
                        result.setName1(name_1new.trim());
                    }

                    if (first2.find()){
                        result.setName2(name_2new.trim());
                    }


                } else if ((names.size() == 1) && (!result.getName1().isEmpty()) && (result.getName2().isEmpty())){
                    String name_1 = names.get(0) == null ? " " : names.get(0);
                    String name_1new = name_1.replaceAll("[-+.^:#]", "");
                    Matcher first1    = first.matcher(name_1new.trim());
                    if (first1.find()){
                        result.setName2(name_1new.trim());
                    }

                } else if ((names.size() == 1) && (!result.getName2().isEmpty()) && (result.getName1().isEmpty())){
                    String name_1 = names.get(0) == null ? " " : names.get(0);
                    String name_1new = name_1.replaceAll("[-+.^:#]", "");
                    Matcher first1    = first.matcher(name_1new.trim());
                    if (first1.find()){
                        result.setName1(name_1new.trim());
                    }

                }

            }

            result.setExpiryDate("NA");
            result.setDocumentType(Document.VID.toString());
            result.setCode(Utility.SubType.OCR.toString());
            result.setCountry(Country.IN.toString());


            // Each frame that has a number but no date of birth counts up; from the tenth such
            // frame the date becomes "--" so a card without a readable date can still finish. The
            // counter is not reset in this method.
            if (result.getDateOfBirth().isEmpty()) {
                if (!result.getDocumentNumber1().isEmpty()) {
                    scanSession.scanRetryCount = scanSession.scanRetryCount + 1;
                    if (scanSession.scanRetryCount >=10) {
                        // DOB not found
                        result.setDateOfBirth("--");
                    }
                }
            }

            // The expiry check always passes here, since it was set to "NA" just above.
            if (!result.getName1().isEmpty()&&!result.getDateOfBirth().isEmpty() &&!result.getName2().isEmpty()&&!result.getDocumentNumber1().isEmpty()&&!result.getExpiryDate().isEmpty()) {
                // The key compares names and gender only; the number and date of birth must merely
                // be present.
                String tempNames_1 = result.getName1() + result.getName2() + result.getGender();
                String tempNames_2 = ocrState.name1 + ocrState.name2 + ocrState.gender;



                String mainNameStr = tempNames_1.replaceAll(" ", "");
                String tempNameStr = tempNames_2.replaceAll(" ", "");


                // Without a stored key of at least five characters nothing is scored and the
                // current values are only stored, so success needs at least two frames.
                if(tempNameStr.length() >= 5) {
                    scanSession.frameWidth +=(int) (StringSimilarity.similarity(mainNameStr, tempNameStr) * 100);
                    scanSession.retryCount ++;

                    if (mainNameStr.equalsIgnoreCase(tempNameStr)) {
                        result.setFrontIdScanStatus("success");
                        // Same integer average as in the other branch; retryCount was incremented
                        // just above, so it is at least 1 here.
                        result.setConfidenceIndexF(String.valueOf(scanSession.frameWidth / scanSession.retryCount));
                        scanSession.setCardImage(cardImage);
                        callback.onResult(result);
                    } else {
                        ocrState.name1 = result.getName1();
                        ocrState.name2 = result.getName2();
                        ocrState.gender = result.getGender();
                    }
                } else {
                    ocrState.name1 = result.getName1();
                    ocrState.name2 = result.getName2();
                    ocrState.gender = result.getGender();
                }
            }



        }
    }
}
