package com.zennetia.android.sdk.facesdk;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Counts the strong-edge pixels of an edge-filtered (Laplacian) RGBA image, given the sum of all
 * edge strengths from SumScript: a pixel counts when its edge is well above the image's mean edge.
 * A sharp face has many such pixels, a blurred one few. Plain Java with the API of the
 * RenderScript kernel it replaces.
 */
public class CountScript {

    /**
     * How far above the mean edge strength a pixel must be to count.
     */
    private static final int STRONG_EDGE_MARGIN = 16;

    /**
     * Set by setSum, then compared against this image's pixel count. The sum and the edges must
     * therefore come from the same image.
     */
    private int sum;
    private int count;

    public CountScript(RenderScript renderScript) {
    }

    /**
     * Only the count is cleared here. The sum stays until setSum is called again.
     */
    public void reset() {
        count = 0;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void accumulate(Allocation edges) {
        int[] values = SumScript.edgeValues(edges);
        // An empty image gives a mean of 0 and no counts, with no division by zero. Example: a sum
        // of 4000 over 100 pixels gives a mean of 40, so only values above 56 count.
        float mean = values.length == 0 ? 0 : sum / (float) values.length;
        for (int value : values) {
            if (value > mean + STRONG_EDGE_MARGIN) {
                count++;
            }
        }
    }

    /**
     * Writes the count into a one-element I32 allocation.
     */
    public void writeCount(Allocation out) {
        out.copyFrom(new int[]{count});
    }

    public void destroy() {
    }
}
