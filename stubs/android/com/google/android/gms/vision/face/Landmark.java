/*
 * Stand-in for Google Play Services vision's face Landmark, which cannot be had: a point of a
 * face. FaceDetector here finds the eyes and the bottom of the mouth; no nose.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
    public static final int BOTTOM_MOUTH = 0;
    /**
     * Google's Landmark numbers these differently: LEFT_EYE is 4, RIGHT_EYE 10, NOSE_BASE 6.
     */
    public static final int LEFT_EYE = 1;
    public static final int RIGHT_EYE = 2;
    public static final int NOSE_BASE = 3;

    private final PointF position;
    private final int type;

    Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
