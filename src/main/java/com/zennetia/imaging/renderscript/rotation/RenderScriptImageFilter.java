package com.zennetia.imaging.renderscript.rotation;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Turns an RGBA image a quarter turn clockwise, in plain Java, with the API of the rotation kernel
 * the detector calls: the input image, its width and height are set first, and rotate90 fills the
 * output allocation (inputHeight wide, inputWidth high) pixel by pixel from the input.
 */
public class RenderScriptImageFilter {

    private int inputWidth;
    private int inputHeight;
    private Allocation input;

    public RenderScriptImageFilter(RenderScript renderScript) {
    }

    public void setInputWidth(int inputWidth) {
        this.inputWidth = inputWidth;
    }

    public void setInputHeight(int inputHeight) {
        this.inputHeight = inputHeight;
    }

    public void setInputAllocation(Allocation input) {
        this.input = input;
    }

    /**
     * Output pixel (x, y) is input pixel (y, inputHeight - 1 - x). The first allocation only gives
     * the kernel its output's shape, as with the script, so callers pass the output twice.
     */
    public void rotate90(Allocation shape, Allocation output) {
        // Four bytes per RGBA pixel. The input allocation must hold exactly inputWidth *
        // inputHeight pixels, so the three setters have to run before this call.
        byte[] source = new byte[inputWidth * inputHeight * 4];
        input.copyTo(source);
        byte[] rotated = new byte[source.length];
        int outputWidth = inputHeight;
        for (int y = 0; y < inputWidth; y++) {
            for (int x = 0; x < outputWidth; x++) {
                // Example: a 3-wide, 2-high input gives a 2-wide, 3-high output. Output (0,0)
                // takes input column 0, row 1, the bottom-left pixel, which makes the turn
                // clockwise.
                System.arraycopy(source, ((inputHeight - 1 - x) * inputWidth + y) * 4, rotated, (y * outputWidth + x) * 4, 4);
            }
        }
        output.copyFrom(rotated);
    }

    public void destroy() {
        input = null;
    }
}
