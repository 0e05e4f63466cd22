package com.zennetia.android.sdk.facesdk;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Measures the exposure of an RGBA image: forEachRoot copies the input to the output and finds
 * the fraction of bright pixels (written by bindSumOutput) and of dark pixels (written by
 * bindAvgOutput). The detector lowers the exposure when the first is high and raises it when the
 * second is. Plain Java with the API of the RenderScript kernel it replaces.
 */
public class ExposureScript {

    private static final int DARK_LUMA = 60;
    private static final int BRIGHT_LUMA = 215;

    private float darkFraction;
    private float brightFraction;

    public ExposureScript(RenderScript renderScript) {
    }

    public void reset() {
        darkFraction = 0;
        brightFraction = 0;
    }

    public void forEachRoot(Allocation in, Allocation out) {
        // Assumes a U8_4 input, which has four bytes per cell.
        byte[] rgba = new byte[in.getType().getCount() * 4];
        in.copyTo(rgba);
        int pixels = rgba.length / 4;
        int dark = 0;
        int bright = 0;
        for (int i = 0; i < pixels; i++) {
            // Integer BT.601 luma weights scaled by 1000. The & 0xff turns each signed byte into
            // 0..255. Example: red 200, green 100, blue 50 gives (59800+58700+5700)/1000 = 124.
            int luma = (299 * (rgba[i * 4] & 0xff) + 587 * (rgba[i * 4 + 1] & 0xff) + 114 * (rgba[i * 4 + 2] & 0xff)) / 1000;
            if (luma < DARK_LUMA) {
                dark++;
            } else if (luma > BRIGHT_LUMA) {
                bright++;
            }
        }
        // An empty image leaves the previous fractions in place. Call reset first to get zeros.
        if (pixels > 0) {
            darkFraction = dark / (float) pixels;
            brightFraction = bright / (float) pixels;
        }
        // The output is the unchanged input, so out needs as many cells as in.
        out.copyFrom(rgba);
    }

    /**
     * Writes the fraction of over-exposed pixels into a one-element F32 allocation.
     */
    public void bindSumOutput(Allocation out) {
        out.copyFrom(new float[]{brightFraction});
    }

    /**
     * Writes the fraction of under-exposed pixels into a one-element F32 allocation.
     */
    public void bindAvgOutput(Allocation out) {
        out.copyFrom(new float[]{darkFraction});
    }

    public void destroy() {
    }
}
