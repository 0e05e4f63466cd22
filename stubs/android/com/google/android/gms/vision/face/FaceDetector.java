/*
 * Stand-in for Google Play Services vision's FaceDetector, which cannot be had. It hands the
 * frame to OpenCV's Haar cascades (Debian's opencv-data): the frontal-face cascade gives each
 * face's box; within it the eye cascade gives the eye landmarks and the eye-open probabilities,
 * and the smile cascade the mouth landmark and the smiling probability. A probability grows with
 * the number of detections the cascade merged for that eye or smile (none: 0).
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {
    public static final int FAST_MODE = 0;
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    private static final String CASCADES = "/usr/share/opencv4/haarcascades/";

    private final boolean landmarks;
    private final boolean classifications;
    private final double scaleFactor;
    private CascadeClassifier faceCascade;
    private CascadeClassifier eyeCascade;
    private CascadeClassifier smileCascade;
    private int nextId;

    private FaceDetector(int mode, int landmarkType, int classificationType) {
        landmarks = landmarkType == ALL_LANDMARKS;
        classifications = classificationType == ALL_CLASSIFICATIONS;
        scaleFactor = mode == FAST_MODE ? 1.2 : 1.1;
        nu.pattern.OpenCV.loadLocally();
        faceCascade = new CascadeClassifier(CASCADES + "haarcascade_frontalface_default.xml");
        eyeCascade = new CascadeClassifier(CASCADES + "haarcascade_eye.xml");
        smileCascade = new CascadeClassifier(CASCADES + "haarcascade_smile.xml");
    }

    @Override
    public boolean isOperational() {
        // This is false when a cascade file is missing from that path; Play Services instead waits
        // on its downloaded models.
        return faceCascade != null && !faceCascade.empty() && !eyeCascade.empty() && !smileCascade.empty();
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        if (!isOperational()) {
            return faces;
        }
        Mat gray = uprightGray(frame);
        Imgproc.equalizeHist(gray, gray);
        MatOfRect found = new MatOfRect();
        int minSide = Math.max(24, Math.min(gray.cols(), gray.rows()) / 12);
        faceCascade.detectMultiScale(gray, found, scaleFactor, 5, 0, new Size(minSide, minSide), new Size());
        for (Rect f : found.toArray()) {
            List<Landmark> points = new ArrayList<>();
            float left = Face.UNCOMPUTED_PROBABILITY, right = Face.UNCOMPUTED_PROBABILITY, smile = Face.UNCOMPUTED_PROBABILITY;
            float eulerY = 0, eulerZ = 0;
            if (landmarks || classifications) {
                // The subject's right eye is on the image's left, in the upper part of the face.
                int eyeTop = f.y + f.height / 5, eyeHeight = f.height * 2 / 5;
                Find rightEye = find(eyeCascade, gray, new Rect(f.x, eyeTop, f.width / 2, eyeHeight), f.width / 8, 3);
                Find leftEye = find(eyeCascade, gray, new Rect(f.x + f.width / 2, eyeTop, f.width / 2, eyeHeight), f.width / 8, 3);
                Find mouth = find(smileCascade, gray, new Rect(f.x + f.width / 6, f.y + f.height * 3 / 5, f.width * 2 / 3, f.height * 2 / 5), f.width / 5, 20);
                if (classifications) {
                    left = leftEye == null ? 0f : leftEye.probability;
                    right = rightEye == null ? 0f : rightEye.probability;
                    smile = mouth == null ? 0f : mouth.probability;
                }
                if (leftEye != null && rightEye != null) {
                    float dx = leftEye.center.x - rightEye.center.x;
                    float dy = leftEye.center.y - rightEye.center.y;
                    eulerZ = (float) Math.toDegrees(Math.atan2(dy, dx));
                    // The eyes' midpoint off the face's centre, as a fraction of half its width, gives the turn.
                    float off = ((leftEye.center.x + rightEye.center.x) / 2 - (f.x + f.width / 2f)) / (f.width / 2f);
                    eulerY = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, off))));
                }
                // Only the two eyes and the mouth's bottom are given; Play Services also gives the
                // nose, cheeks, ears and mouth corners.
                if (landmarks) {
                    if (leftEye != null) points.add(new Landmark(leftEye.center, Landmark.LEFT_EYE));
                    if (rightEye != null) points.add(new Landmark(rightEye.center, Landmark.RIGHT_EYE));
                    if (mouth != null) points.add(new Landmark(new PointF(mouth.center.x, mouth.bottom), Landmark.BOTTOM_MOUTH));
                }
            }
            faces.append(nextId, new Face(nextId++, new PointF(f.x, f.y), f.width, f.height, points, eulerY, eulerZ, left, right, smile));
        }
        gray.release();
        return faces;
    }

    /** A cascade's strongest find: its centre and bottom in the frame, and its probability. */
    private static class Find {
        PointF center;
        float bottom;
        float probability;
    }

    /**
     * The strongest find of the cascade in the region, or null. Its probability is the count of
     * detections the cascade merged into it over that count plus half (the count that gives 0.5).
     */
    private static Find find(CascadeClassifier cascade, Mat gray, Rect region, int minSide, int half) {
        int x = Math.max(0, region.x), y = Math.max(0, region.y);
        region = new Rect(x, y, Math.min(gray.cols(), region.x + region.width) - x, Math.min(gray.rows(), region.y + region.height) - y);
        if (region.width < 8 || region.height < 8) {
            return null;
        }
        MatOfRect rects = new MatOfRect();
        MatOfInt counts = new MatOfInt();
        minSide = Math.max(4, minSide);
        cascade.detectMultiScale2(gray.submat(region), rects, counts, 1.1, 1, 0, new Size(minSide, minSide), new Size());
        Rect[] r = rects.toArray();
        if (r.length == 0) {
            return null;
        }
        int[] n = counts.toArray();
        int k = 0;
        for (int i = 1; i < r.length; i++) {
            if (n[i] > n[k]) k = i;
        }
        Find find = new Find();
        find.center = new PointF(region.x + r[k].x + r[k].width / 2f, region.y + r[k].y + r[k].height / 2f);
        find.bottom = region.y + r[k].y + r[k].height;
        find.probability = n[k] / (float) (n[k] + half);
        return find;
    }

    public static class Builder {
        private int mode = FAST_MODE;
        private int landmarkType;
        private int classificationType;

        public Builder(Context context) {
        }

        /** Faces are not followed from frame to frame here; each found face gets a new id. */
        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            this.classificationType = classificationType;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(mode, landmarkType, classificationType);
        }
    }
}
