/*
 * Stand-in for zbar's Image (com.yanzhenjie.zbar, whose served AAR carries only Android native
 * code): an image in "RGB4" (one ARGB int a pixel) or "Y800" (one luminance byte a pixel);
 * convert("Y800") turns the first into the second, which ImageScanner reads.
 */
package com.yanzhenjie.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    private int[] pixels;
    byte[] luma;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        pixels = data;
    }

    public Image convert(String format) {
        if (!"Y800".equals(format) || !"RGB4".equals(this.format)) {
            throw new UnsupportedOperationException("Cannot convert " + this.format + " to " + format);
        }
        Image gray = new Image(width, height, format);
        gray.luma = new byte[width * height];
        for (int i = 0; i < gray.luma.length; i++) {
            int p = pixels[i];
            gray.luma[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        return gray;
    }
}
