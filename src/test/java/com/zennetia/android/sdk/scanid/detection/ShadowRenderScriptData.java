/*
 * An Allocation's contents live in its shadow's data array. createFromBitmap and copyFromUnchecked
 * fill that array, and the two copyTo methods read it back. Each intrinsic shadow reads the real
 * script's input allocation from its mInput field. It then writes a new array into the output
 * allocation's shadow. The input must already carry data from a copy or createFromBitmap before
 * forEach runs. Images use four bytes per pixel in R, G, B, A order, row by row, and all three
 * shadows share that layout.
 */
package com.zennetia.android.sdk.scanid.detection;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;

/**
 * Robolectric makes RenderScript contexts, elements, types and allocations, but moves no data:
 * the copies and kernels are native. These shadows keep each allocation's data in a Java array and
 * run in Java the two intrinsics the face detector calls (YUV to RGBA, 3x3 convolution; the
 * document detector sharpens a licence's barcode with the latter); their own scripts are plain Java.
 */
public class ShadowRenderScriptData {

    /** An allocation's data: a byte, int or float array; RGBA bytes for an image. */
    @Implements(Allocation.class)
    public static class ShadowAllocation {
        /**
         * Null until a copy, createFromBitmap or a kernel stores an array. Its component type
         * follows the last array copied in, so copyTo needs a caller array of that same type.
         */
        private Object data;

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
            // A typed RGBA_8888 allocation of the bitmap's size gives the intrinsics the width and
            // height they read from getType().
            Allocation allocation = Allocation.createTyped(rs,
                    new Type.Builder(rs, Element.RGBA_8888(rs)).setX(b.getWidth()).setY(b.getHeight()).create());
            int[] argb = new int[b.getWidth() * b.getHeight()];
            b.getPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            byte[] rgba = new byte[argb.length * 4];
            // Each packed ARGB int becomes four bytes; for example, 0x80FF2010 gives FF, 20, 10,
            // 80. The byte casts keep only the low eight bits of each shift.
            for (int i = 0; i < argb.length; i++) {
                rgba[i * 4] = (byte) (argb[i] >> 16);
                rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
                rgba[i * 4 + 2] = (byte) argb[i];
                rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
            }
            // The shadow of the allocation just created is extracted so that its data can be set.
            data(allocation).data = rgba;
            return allocation;
        }

        @Implementation
        protected void copyFromUnchecked(Object array, Element.DataType dt, int arrayLen) {
            // A fresh array of exactly arrayLen elements, of the source's own element type, so
            // that later changes to the caller's array do not reach the allocation.
            data = Array.newInstance(array.getClass().getComponentType(), arrayLen);
            System.arraycopy(array, 0, data, 0, arrayLen);
        }

        @Implementation
        protected void copyTo(Object array, Element.DataType dt, int arrayLen) {
            // Copies the first arrayLen elements out; the caller's array must be at least that
            // long.
            System.arraycopy(data, 0, array, 0, arrayLen);
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            // Reverses createFromBitmap's packing, so the data must be RGBA bytes covering the
            // whole bitmap.
            byte[] rgba = (byte[]) data;
            int[] argb = new int[rgba.length / 4];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
                        | (rgba[i * 4 + 1] & 0xff) << 8 | rgba[i * 4 + 2] & 0xff;
            }
            b.setPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        }

        static ShadowAllocation data(Allocation allocation) {
            // Returns the shadow Robolectric attached to this real allocation, which is how the
            // script shadows reach each other's data.
            return Shadow.extract(allocation);
        }
    }

    /** NV21 (the input's bytes) to opaque RGBA. */
    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowYuvToRgb {
        @RealObject
        private ScriptIntrinsicYuvToRGB real;

        @Implementation
        protected void forEach(Allocation out) {
            byte[] yuv = (byte[]) ShadowAllocation.data(ReflectionHelpers.getField(real, "mInput")).data;
            int width = out.getType().getX();
            int height = out.getType().getY();
            byte[] rgba = new byte[width * height * 4];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int lum = yuv[y * width + x] & 0xff;
                    // The VU plane starts after width*height luma bytes. Each of its rows serves
                    // two image rows, and x & ~1 picks the pair's even column. For width 4 and
                    // height 2, pixel (3,1) reads index 8 + 0 + 2 = 10 for V and 11 for U.
                    int uv = width * height + (y / 2) * width + (x & ~1);
                    int v = (yuv[uv] & 0xff) - 128;
                    int u = (yuv[uv + 1] & 0xff) - 128;
                    int i = (y * width + x) * 4;
                    // The usual full-range BT.601 YCbCr-to-RGB coefficients, the inverse of those
                    // ScanRig uses to write the frames.
                    rgba[i] = clamp(lum + 1.402 * v);
                    rgba[i + 1] = clamp(lum - 0.344 * u - 0.714 * v);
                    rgba[i + 2] = clamp(lum + 1.772 * u);
                    rgba[i + 3] = (byte) 255;
                }
            }
            ShadowAllocation.data(out).data = rgba;
        }
    }

    /**
     * The coefficients over each pixel's 3x3 neighbourhood (edges repeated). Alpha stays opaque so
     * that the colours survive the detector's copies through a Bitmap (a device copies raw bytes).
     */
    @Implements(ScriptIntrinsicConvolve3x3.class)
    public static class ShadowConvolve3x3 {
        @RealObject
        private ScriptIntrinsicConvolve3x3 real;

        @Implementation
        protected void forEach(Allocation out) {
            Allocation input = ReflectionHelpers.getField(real, "mInput");
            // The kernel is row-major: k[0] weighs the pixel above-left and k[4] the pixel itself.
            float[] k = ReflectionHelpers.getField(real, "mValues");
            byte[] in = (byte[]) ShadowAllocation.data(input).data;
            int width = input.getType().getX();
            // The height is derived from the data length at four bytes per pixel rather than read
            // from the type.
            int height = in.length / 4 / width;
            byte[] result = new byte[in.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    for (int c = 0; c < 3; c++) {
                        double sum = 0;
                        for (int j = -1; j <= 1; j++) {
                            for (int i = -1; i <= 1; i++) {
                                // Clamping the neighbour's coordinates repeats edge pixels. At x =
                                // 0 with i = -1, px stays 0.
                                int px = Math.max(0, Math.min(width - 1, x + i));
                                int py = Math.max(0, Math.min(height - 1, y + j));
                                sum += k[(j + 1) * 3 + i + 1] * (in[(py * width + px) * 4 + c] & 0xff);
                            }
                        }
                        result[(y * width + x) * 4 + c] = clamp(sum);
                    }
                    result[(y * width + x) * 4 + 3] = in[(y * width + x) * 4 + 3];
                }
            }
            ShadowAllocation.data(out).data = result;
        }
    }

    private static byte clamp(double value) {
        // Rounds to the nearest integer, then limits the result to 0..255. For example, 255.6
        // gives 255 and -3.2 gives 0.
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
