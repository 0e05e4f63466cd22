package com.zennetia.android.sdk.scanid.util;

/**
 * Issuing country of the document to scan, by its two-letter code, which is also what the result
 * and the transaction report carry. Travels in OctusConfig as its ordinal.
 */
public enum Country {
    /**
     * Stored by ordinal, so new codes go only at the end; reordering would change which country a
     * saved ordinal means.
     */
    IN, NG, GB, AU, PL, SG, EG, VN
}
