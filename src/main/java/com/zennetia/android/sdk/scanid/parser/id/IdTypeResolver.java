/*
 * Turns a three-letter country code read by OCR into "IND" when it looks like a misreading of it.
 * Every digit is first replaced by D. The codes IDN, IRN and IMN are returned as they are, and any
 * other code becomes IND when enough of its characters are I, N or D.
 */
package com.zennetia.android.sdk.scanid.parser.id;

import com.zennetia.android.sdk.scanid.callback.ScanStepCallback;
import com.zennetia.android.sdk.scanid.detection.IdDocumentDetector;
import com.zennetia.android.sdk.scanid.response.OctusResult;
import com.zennetia.android.sdk.scanid.support.TempDataPoint;

import java.util.Arrays;

public final class IdTypeResolver {

    public TempDataPoint scanInfo;
    public ScanStepCallback callback;
    public OctusResult result;
    private IdDocumentDetector session;

    public IdTypeResolver(IdDocumentDetector session, OctusResult result, ScanStepCallback callback) {

        this.session = session;
        this.callback = callback;
        this.result = result;
    }

    public static String countryName(String docType) {
        docType = docType.replaceAll("\\d", "D");
        // Indonesia, Iran and Isle of Man are real codes and stay as read.
        if (docType.equalsIgnoreCase("IDN") || docType.equalsIgnoreCase("IRN") || docType.equalsIgnoreCase("IMN")) {
            if (!docType.equalsIgnoreCase("ZMD") && !docType.equalsIgnoreCase("ZHD")) {
                return docType;
            }
        } else {
            // Splitting on the empty pattern gives one string per character.
            String[] parts = docType.split("");
            new StringBuilder().append(Arrays.toString(parts));
            String[] letters = { "I", "N", "D" };
            if (parts.length <= 0) {
                return docType;
            }

            int matchCount = 0;

            // Counting starts at the second character, so "1ND" becomes "DND" and counts N and D
            // for a total of 2, which returns IND.
            for( int i =1  ; i < parts.length ; i++ ){
                new StringBuilder("onResponse: ").append(i).append(" ").append(parts[i]);
                for( int j = 0 ; j < letters.length ; j++ ){
                    String letter = letters[j];
                    if( parts[i].toUpperCase().contains(letter)){
                        matchCount++;
                    }
                }
            }

            // Codes with fewer than two such characters are returned still carrying the D
            // replacement, so "G8R" comes back as "GDR" and "ZMD" stays "ZMD".
            if(matchCount<2){
                return docType;
            }
        }
        docType = "IND";
        return docType;
    }
}
