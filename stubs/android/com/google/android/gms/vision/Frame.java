/*
 * Stand-in for Google Play Services vision's Frame, which cannot be had: one image handed to a
 * detector, either a Bitmap or a camera buffer in NV21, with its size, id and rotation.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {
    private final Metadata metadata = new Metadata();
    private Bitmap bitmap;
    private ByteBuffer imageData;

    /**
     * The camera buffer as it was given (a whole NV21 buffer, whose first width*height bytes are
     * the luminance), or for a Bitmap frame its luminance, one byte a pixel.
     */
    public ByteBuffer getGrayscaleImageData() {
        if (imageData == null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            byte[] luma = new byte[w * h];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luma[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
            imageData = ByteBuffer.wrap(luma);
        }
        return imageData;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private int width;
        private int height;
        private int id;
        private int rotation;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        /** Quarter turns clockwise that make the image upright (0 to 3). */
        public int getRotation() {
            return rotation;
        }

        @Override
        public String toString() {
            return width + "x" + height + " id " + id + " rotation " + rotation;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.imageData = null;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        /** A camera buffer; only ImageFormat.NV21 (and other formats led by a full luminance plane) is read. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // The format is ignored; Play Services rejects any but NV16, NV21 and YV12.
            frame.bitmap = null;
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation & 3;
            return this;
        }

        public Frame build() {
            if (frame.bitmap == null && frame.imageData == null) {
                throw new IllegalStateException("Missing image data. Call either setBitmap or setImageData to specify the image");
            }
            return frame;
        }
    }
}
