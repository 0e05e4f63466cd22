/*
 * Stand-in for Google Play Services vision's Detector, which cannot be had: the base of the text,
 * barcode and face detectors below and of the SDKs' own frame-driven detectors. receiveFrame is
 * what a camera source calls for each frame; here it runs detect (no processor is ever set).
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    public void receiveFrame(Frame frame) {
        detect(frame);
    }

    public boolean isOperational() {
        // This is always true here; Play Services reports false until its native models are
        // downloaded.
        return true;
    }

    public void release() {
    }

    /** The frame's luminance as an 8-bit OpenCV image, turned upright by the frame's rotation. */
    protected static Mat uprightGray(Frame frame) {
        nu.pattern.OpenCV.loadLocally();
        Frame.Metadata m = frame.getMetadata();
        byte[] luma = new byte[m.getWidth() * m.getHeight()];
        frame.getGrayscaleImageData().rewind();
        frame.getGrayscaleImageData().get(luma);
        frame.getGrayscaleImageData().rewind();
        Mat gray = new Mat(m.getHeight(), m.getWidth(), CvType.CV_8UC1);
        gray.put(0, 0, luma);
        if (m.getRotation() != 0) {
            int[] codes = {0, Core.ROTATE_90_CLOCKWISE, Core.ROTATE_180, Core.ROTATE_90_COUNTERCLOCKWISE};
            Core.rotate(gray, gray, codes[m.getRotation()]);
        }
        return gray;
    }
}
