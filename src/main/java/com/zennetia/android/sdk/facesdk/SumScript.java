package com.zennetia.android.sdk.facesdk;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Sums the edge strength of every pixel of an edge-filtered (Laplacian) RGBA image: the first step
 * of the sharpness check. Plain Java with the API of the RenderScript kernel it replaces.
 */
public class SumScript {

    /**
     * A long, so that repeated accumulate calls without reset cannot wrap.
     */
    private long sum;

    public SumScript(RenderScript renderScript) {
    }

    public void reset() {
        sum = 0;
    }

    public void accumulate(Allocation edges) {
        for (int value : edgeValues(edges)) {
            sum += value;
        }
    }

    /**
     * Writes the sum into a one-element I32 allocation.
     */
    public void writeSum(Allocation out) {
        // Clamped rather than wrapped to a negative number when narrowed to the I32 output.
        out.copyFrom(new int[]{(int) Math.min(sum, Integer.MAX_VALUE)});
    }

    public void destroy() {
    }

    /**
     * The edge strength of each pixel of a U8_4 allocation: the mean of its red, green and blue.
     */
    static int[] edgeValues(Allocation edges) {
        byte[] rgba = new byte[edges.getType().getCount() * 4];
        edges.copyTo(rgba);
        int[] values = new int[rgba.length / 4];
        for (int i = 0; i < values.length; i++) {
            // Alpha is ignored. Example: red 30, green 60, blue 90 gives 60.
            values[i] = ((rgba[i * 4] & 0xff) + (rgba[i * 4 + 1] & 0xff) + (rgba[i * 4 + 2] & 0xff)) / 3;
        }
        return values;
    }
}
