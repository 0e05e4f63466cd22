/*
 * Stand-in for Google Play Services vision's Barcode, which cannot be had: one decoded barcode,
 * its text, its format (1 = Code 128, 256 = QR code, 2048 = PDF417) and its box in the frame.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {
    public String rawValue;
    public int format;
    private final Rect boundingBox;

    Barcode(String rawValue, int format, Rect boundingBox) {
        this.rawValue = rawValue;
        this.format = format;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
