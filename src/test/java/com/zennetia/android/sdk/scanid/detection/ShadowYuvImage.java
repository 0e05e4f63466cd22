/*
 * The constructor keeps the NV21 array and the frame size, ignoring the format and strides.
 * compressToJpeg converts every pixel to opaque ARGB and builds a Bitmap from the result. It then
 * cuts out the requested rectangle and returns what Bitmap.compress returns. Unlike the
 * RenderScript shadows' clamp, this one truncates instead of rounding.
 */
package com.zennetia.android.sdk.scanid.detection;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/**
 * Robolectric has no YuvImage; the detectors turn each NV21 camera frame into a bitmap with it.
 * This one converts the NV21 data to colour and compresses it through the (native) Bitmap.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    private byte[] yuv;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
        this.yuv = yuv;
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = yuv[y * width + x] & 0xff;
                // The V byte comes first and then U, shared by each 2x2 block. For pixel (5,3) in
                // a 4-row frame, this reads width*4 + width + 4.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(lum + 1.402 * v) << 16
                        | clamp(lum - 0.344 * u - 0.714 * v) << 8 | clamp(lum + 1.772 * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // The rectangle is taken from the full converted frame, so it must lie within width by
        // height.
        return Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
