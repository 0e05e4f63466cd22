/*
 * Stand-in for Google Play Services vision's Text, which cannot be had: a piece of recognised
 * text (a line of a TextBlock) with its box in the frame.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

/**
 * Google's Text is an interface that also has getCornerPoints and getComponents; this class has
 * neither.
 */
public class Text {
    private final String value;
    private final Rect boundingBox;

    Text(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
