/*
 * Defines where on a camera frame each document kind is expected, as fractions of frame width and
 * height, and turns that into pixel crop bounds.
 */
package com.zennetia.android.sdk.scanid.util;

import android.graphics.RectF;

public final class DocumentRegions {

    public static final RectF defaultRegion = new RectF(0.08f, 0.28f, 0.92f, 0.58f);
    public static final RectF voterIdRegion = new RectF(0.15f, 0.22f, 0.85f, 0.82f);
    public static final RectF checkLeafRegion = new RectF(0.15f, 0.05f, 0.85f, 0.95f);


    /**
     * Widens the region by 0.01 on every side and returns {top, left, height, width} in pixels,
     * each truncated to an int; height is passed before width. For the default region with height
     * 1000 and width 2000, this gives about 270, 140, 320 and 1720, and float rounding can drop a
     * value by one.
     */
    public static int[] getCropBounds(Document document, int height, int width) {
        RectF cropRegion;
        switch (document) {

            case VID:
                cropRegion = new RectF(voterIdRegion.left - 0.01f, voterIdRegion.top - 0.01f,
                        voterIdRegion.right + 0.01f, voterIdRegion.bottom + 0.01f);
                break;

            case CQL:
                cropRegion = new RectF(checkLeafRegion.left - 0.01f, checkLeafRegion.top - 0.01f,
                        checkLeafRegion.right + 0.01f, checkLeafRegion.bottom + 0.01f);
                break;

            // Every kind other than VID and CQL, NONE included, uses the default region.
            default:
                cropRegion = new RectF(defaultRegion.left - 0.01f, defaultRegion.top - 0.01f,
                        defaultRegion.right + 0.01f, defaultRegion.bottom + 0.01f);
        }

        int[] bounds = new int[4];
        bounds[0] = (int) (cropRegion.top * height); //TOP
        bounds[1] = (int) (cropRegion.left * width); //LEFT
        bounds[2] = (int) ((cropRegion.bottom - cropRegion.top) * height);//height
        bounds[3] = (int) ((cropRegion.right - cropRegion.left) * width);//width

        return bounds;
    }



}
