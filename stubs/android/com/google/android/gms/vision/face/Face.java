/*
 * Stand-in for Google Play Services vision's Face, which cannot be had: one face found by
 * FaceDetector, its box (top-left position, width, height) in the upright frame, its landmarks,
 * its head angles and the eye-open and smiling probabilities.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face {
    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;
    private final float eulerY;
    private final float eulerZ;
    private final float leftEyeOpen;
    private final float rightEyeOpen;
    private final float smiling;

    Face(int id, PointF position, float width, float height, List<Landmark> landmarks, float eulerY, float eulerZ,
         float leftEyeOpen, float rightEyeOpen, float smiling) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    public int getId() {
        return id;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }
}
