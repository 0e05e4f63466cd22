/*
 * Lists the document kinds the scanner knows, each tied to a fixed text code, and resolves a code
 * back to its constant through a map built once when the class loads.
 */
package com.zennetia.android.sdk.scanid.util;

import java.util.HashMap;
import java.util.Map;

public enum Document {

    PAN("Pan-card"),
    ADR("Aadhaar-card"),
    VID("Voter-id-card"),
    NID("National-identity-card"),
    PPT("Passport"),
    VSA("Visa"),
    DRV("Driving-licence"),
    CQL("Check-leaf"),
    SSN("Social-security-number"),
    FRM16("Form-16"),
    GST("Goods-service-tax"),
    FID("Fake-id-detection"),
    IMG_ADR("Image-capture-aadhaar"),
    IMG_ANY("Image-capture"),
    NONE("None");

    private static final Map<String, Document> codeValues;

    static {
        codeValues = new HashMap<>();
        for (Document val : Document.values()) {
            codeValues.put(val.code, val);
        }
    }

    private String code;

    Document(String s) {
        code = s;
    }

    /**
     * Matching is exact and case-sensitive: "Passport" gives PPT, while "passport", any unknown
     * code or null gives NONE, so callers never get null back.
     */
    public static Document getFromCode(String code) {
        if (code == null) {
            return Document.NONE;
        }

        if (codeValues.get(code) != null) {
            return codeValues.get(code);
        }

        return Document.NONE;
    }


    public final String getCode() {
        return code;
    }
}
