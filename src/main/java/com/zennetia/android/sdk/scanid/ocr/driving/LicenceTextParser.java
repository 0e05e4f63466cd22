/*
 * Turns OCR text from driving-licence camera frames into licence class, expiry date and address,
 * building up one shared result across many frames. parseOcrText is the entry point: it stores the
 * caller's per-scan state, then sends text containing "Present", "Address" or "Endorse" to the
 * address branch and all other text to parseLicenceText for class and dates. A licence class is
 * written only after two calls in a row read the same string, with the previous reading kept in
 * the state's value1. The class-and-date path finishes through controller.onOcrFinished, and the
 * address path through callback.onResult once the address repeats closely enough between frames.
 */
package com.zennetia.android.sdk.scanid.ocr.driving;

import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.StringSimilarity;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenceTextParser{
    private IdDocumentDetector controller;
    private ScanStepCallback callback;
    private OctusResult result;
    /**
     * Replaced on every parseOcrText call and must be set before parseLicenceText runs; value1
     * holds the previous frame's class string and address1 the previous frame's address.
     */
    private TempDataPoint scanState;
    private String foundTypes;
    /**
     * Labels map to word-bounded regexes; the HashMap decides the order of labels in the joined
     * string, and that order is the same on every call, so equal readings compare equal.
     */
    private HashMap<String,String> licencePatterns=new HashMap<>();
    public LicenceTextParser(
            IdDocumentDetector controller,
            OctusResult result,
            ScanStepCallback callback
    )
    {
        this.controller=controller;
        this.callback=callback;
        this.result=result;
        licencePatterns.put("HMV","\\bHMV\\b");
        licencePatterns.put("MGV","\\bMGV\\b");
        licencePatterns.put("LMV","\\bLMV\\b");
        licencePatterns.put("MCWG","\\bMCWG\\b");
    }

    /**
     * Returns every match joined with ", ", so a label found twice appears twice ("LMV, LMV");
     * returns an empty string when nothing matches.
     */
    private String detectLicenceTypes(String text) {
        foundTypes = "";
        for (Map.Entry<String,String> entry: licencePatterns.entrySet()) {
            final String label = entry.getKey();
            final Pattern p = Pattern.compile(entry.getValue());
            final Matcher m = p.matcher(text);
            while (m.find()) {
                if (!foundTypes.isEmpty()) {

                    foundTypes = foundTypes + ", " + label;
                } else {
                    foundTypes = label;
                }
            }
        }
        return foundTypes;
    }
    /**
     * With a ParsePosition, SimpleDateFormat returns null instead of throwing when text does not
     * parse; it is lenient by default, so out-of-range days roll over into the next month.
     */
    private static Date parseDate(final String date, final String format) {
        if (date == null) {
            return null;
        }

        final ParsePosition pos = new ParsePosition(0);
        return (Date) new SimpleDateFormat(format).parse(date, pos);
    }


    private void parseLicenceText( final String input,Bitmap bitmap){
        // Joining lines lets the regexes and the heading search match text that OCR split across
        // lines.
        final String text = input.replaceAll("\\r\\n|\\n", " ");

        String licenceType= detectLicenceTypes(text);
        if (!licenceType.isEmpty()) {
            // The first frame only records its reading; a matching reading on the next frame is
            // written if the result is empty or the new string is longer, so "LMV" followed by
            // "LMV, MCWG" upgrades, but a shorter later reading never replaces it.
            if (licenceType.equals(scanState.value1)) {
                if((!result.getLicenceType().isEmpty() && licenceType.length()>result.getLicenceType().length())||result.getLicenceType().isEmpty()) {
                    result.setLicenceType(licenceType);
                }
            } else {
                scanState.value1 = licenceType;
            }
        }
        // Either spelling adds the fixed label "M/CY WG" once; the contains("CY") check stops it
        // being appended again on later frames.
        if(text.contains("MICY")||text.contains("M/CY")) {
            if(result.getLicenceType().isEmpty()) {
                result.setLicenceType("M/CY WG");
            }
            else if(!result.getLicenceType().contains("CY")) {
                result.setLicenceType(result.getLicenceType()+", "+"M/CY WG");
            }
        }
        // Matches dd/dd/dddd; only the first four matches are collected.
        final Pattern p = Pattern.compile("((\\d{2}(/)){2}\\d{4})");
        final Matcher m = p.matcher(text);
        final List<String> foundLabelsExpOrder=new ArrayList<>();
        int count=0;
        while (m.find()) {
            final String extracted=m.group().trim();
            if(count == 0 || count == 1 || count == 2 || count == 3){
                foundLabelsExpOrder.add(extracted);
            }
            count++;
            // Runs after every match once two dates exist, so the final expiry is the latest of up
            // to the first four dates, e.g. 01/05/2010 and 30/04/2030 give 30/04/2030.
            if (foundLabelsExpOrder.size()>=2) {
                Date firstDate = parseDate(foundLabelsExpOrder.get(0), "dd/MM/yyyy");
                Date secondDate = parseDate(foundLabelsExpOrder.get(1), "dd/MM/yyyy");
                Date thirdDate = null;
                Date fourDate = null;
                // With four dates, all four are compared.
                if(foundLabelsExpOrder.size() >= 3){
                    thirdDate = parseDate(foundLabelsExpOrder.get(2), "dd/MM/yyyy");
                }
                if(foundLabelsExpOrder.size() == 4){
                    fourDate = parseDate(foundLabelsExpOrder.get(3), "dd/MM/yyyy");
                }
                List<Date> dates = new ArrayList<Date>();
                dates.add(firstDate);
                dates.add(secondDate);
                if(foundLabelsExpOrder.size() >= 3){
                    dates.add(thirdDate);
                }
                if(foundLabelsExpOrder.size() == 4){
                    dates.add(fourDate);
                }
                // Descending order puts the latest date at index 0.
                Collections.sort(dates, Collections.reverseOrder());

                result.setExpiryDate((DateFormat.format("dd/MM/yyyy", dates.get(0))).toString());

            }
        }
        // Both fields may come from earlier frames because the result persists. A ratio between
        // 1.34 and 1.8 (e.g. 856x540 gives about 1.59) treats the bitmap as card-shaped.
        if(!result.getExpiryDate().isEmpty()&&!result.getLicenceType().isEmpty()) {
            double ratio=(double)bitmap.getWidth()/bitmap.getHeight();
            if (ratio > 1.34 && ratio <1.8) {
                controller.setCardImage(bitmap);
                controller.onOcrFinished(result);
            }
        }
    }

    public void parseOcrText(final String input, Bitmap bitmap,TempDataPoint tempDataPoint) {
        scanState=tempDataPoint;
        // Any of these words marks the side that holds the address.
        if(!input.contains("Present")&&!input.contains("Address")&&!input.contains("Endorse")){
            parseLicenceText(input,bitmap);
        }
        else{
            // Cleared each frame so an address from an earlier frame cannot pass the check further
            // down.
            result.setAddress1("");
            final String text = input.replaceAll("\\r\\n|\\n", " ");

            String licenceType= detectLicenceTypes(text);
            if (!licenceType.isEmpty()) {
                if (licenceType.equals(scanState.value1)) {
                    if ((!result.getLicenceType().isEmpty() && licenceType.length() > result.getLicenceType().length()) || result.getLicenceType().isEmpty()) {
                        result.setLicenceType(licenceType);
                    }
                } else {
                    scanState.value1 = licenceType;
                }
            }
            if(text.contains("MICY")||text.contains("M/CY")) {
                if(result.getLicenceType().isEmpty()) {
                    result.setLicenceType("M/CY WG");
                }
                else if(!result.getLicenceType().contains("CY")) {
                    result.setLicenceType(result.getLicenceType()+", "+"M/CY WG");
                }
            }
            // The address is taken to end at the first standalone six-digit number.
            final Pattern p = Pattern.compile("\\b\\d{6}\\b");

            // The heading is searched in upper case, so it matches in any letter case.
            final int start=text.toUpperCase().indexOf("PRESENT ADDRESS");
            int z=start;
            // Without the heading, start at the relation marker (e.g. S/O) before the address
            if (start == -1) {
                if (text.toUpperCase().contains("/O")) {
                    // Starts one character before the marker so the character ahead of it stays in
                    // the address text.
                    z = text.toUpperCase().indexOf("/O") - 1;
                } else if (text.toUpperCase().contains("IO")) {
                    z = text.toUpperCase().indexOf("IO") - 1;
                }
            }
            if (z >= 0) {
                final String matchrtext = text.substring(z, text.length());
                final Matcher m = p.matcher(matchrtext);
                int x=0;
                if(z>=0) {
                    if (m.find()) {
                        x=m.start();
                    }
                    // x stays 0 when no number is found, so this also rejects that case; more than
                    // 10 characters must come before the number. x+6 keeps the six digits.
                    if (x > 10) {
                        // Strips the listed punctuation and the heading words left inside the
                        // captured span.
                        String address = matchrtext.substring(0, x+6).trim().replaceAll("[+.^:;#|@]", "").replaceAll("Address", "").replaceAll("Present", "").replaceAll("AddresS", "").replaceFirst("^ *", "").trim();
                        address = address.trim();

                        result.setAddress1(address.trim());
                    }
                }
                if(!result.getAddress1().isEmpty()&&!result.getLicenceType().isEmpty()) {
                    String str1 = result.getAddress1();
                    String str2 = scanState.address1;
                    // Similarity to the previous frame's address, scaled to a whole-number
                    // percentage by truncation.
                    int tempScope = (int) (StringSimilarity.similarity(str1, str2) * 100);
                    double ratio=(double)bitmap.getWidth()/bitmap.getHeight();
                    // Between 71 and 94 only the card image is updated; no result is sent.
                    if (tempScope > 70 && ratio > 1.34 && ratio <1.8) {
                        controller.setCardImage(bitmap);
                    }
                    // At 95 or more, with a card-shaped bitmap, the address is considered stable and
                    // the result is delivered; otherwise this frame's address becomes the reference.
                    if (tempScope >= 95 && ratio > 1.34 && ratio <1.8) {
                        controller.setCardImage(bitmap);
                        callback.onResult(result);
                    } else {
                        scanState.address1 = result.getAddress1();
                    }
                }
                else{
                    // Counts back-side frames on which the address or the class is still missing.
                    controller.frameHeight++;
                }
            }
        }
    }

}
