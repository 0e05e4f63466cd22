package com.zennetia.android.sdk.scanid.support;

import java.util.HashMap;

/**
 * Splits a driving licence's PDF417 text (AAMVA layout: one element a line, a three-letter element
 * id then its value, the first element led by its subfile type "DL" or "ID") into named fields.
 */
public final class FieldExtractor {

    /**
     * Each element id is three letters and none is a prefix of another. For LastName and
     * FirstName, which have two ids each, whichever id comes first in the text wins.
     */
    private static final String[][] ELEMENTS = {
            {"DAQ", "DriverLicenseNumber"},
            {"DCS", "LastName"}, {"DAB", "LastName"},
            {"DAC", "FirstName"}, {"DCT", "FirstName"},
            {"DAD", "MiddleName"},
            {"DAA", "Name"},
            {"DAG", "Address"},
            {"DAH", "Address2"},
            {"DAI", "City"},
            {"DAJ", "State"},
            {"DAK", "ZipCode"},
            {"DBC", "Sex"},
            {"DBB", "DOB"},
            {"DBD", "LicenseIssuedDate"},
            {"DBA", "LicenseExpirationDate"}};

    private final String rawText;

    public FieldExtractor(String rawText) {
        this.rawText = rawText;
    }

    /**
     * The named fields found, e.g. "DriverLicenseNumber", "Sex" ("1" male, "2" female) and the
     * dates as their eight digits; an element met twice keeps its first value.
     */
    public HashMap<String, String> extractFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Lines split on LF, CR or the record separator 0x1E; runs of them count as one break.
        for (String line : rawText.split("[\\n\\r\\u001e]+")) {
            line = line.trim();
            String name = fieldName(line);
            // The subfile type is stripped once, so "DLDAQ123" is read as element DAQ with value
            // "123".
            if (name == null && (line.startsWith("DL") || line.startsWith("ID"))) {
                line = line.substring(2);
                name = fieldName(line);
            }
            if (name != null && !fields.containsKey(name)) {
                // Safe because fieldName rejects lines shorter than three characters; a bare id
                // gives an empty value.
                fields.put(name, line.substring(3).trim());
            }
        }
        return fields;
    }

    private static String fieldName(String line) {
        if (line.length() < 3) {
            return null;
        }
        for (String[] element : ELEMENTS) {
            if (line.startsWith(element[0])) {
                return element[1];
            }
        }
        return null;
    }
}
