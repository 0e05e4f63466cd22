/*
 * Stand-in for com.scanlibrary's MrzImages, which cannot be had: what ScanActivity.getMRZBitmap
 * finds, the machine-readable zone's band and the document's image.
 */
package com.scanlibrary;

import android.graphics.Bitmap;

public class MrzImages {
    private final Bitmap mrz;
    private final Bitmap idImage;

    MrzImages(Bitmap mrz, Bitmap idImage) {
        this.mrz = mrz;
        this.idImage = idImage;
    }

    public Bitmap getMrz() {
        return mrz;
    }

    public Bitmap getIdImage() {
        return idImage;
    }
}
