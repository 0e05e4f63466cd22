/*
 * Stand-in for Google Play Services vision's TextBlock, which cannot be had: a block of text found
 * by TextRecognizer, its lines joined with "\n", with its box, corners and lines.
 */
package com.google.android.gms.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class TextBlock extends Text {
    private final List<Text> lines;

    TextBlock(String value, Rect boundingBox, List<Text> lines) {
        super(value, boundingBox);
        this.lines = lines;
    }

    /** Tesseract here reads English only. */
    public String getLanguage() {
        return "en";
    }

    public Point[] getCornerPoints() {
        Rect r = getBoundingBox();
        // These are always the box's upright corners, whereas Google's corners follow tilted text.
        return new Point[]{new Point(r.left, r.top), new Point(r.right, r.top), new Point(r.right, r.bottom), new Point(r.left, r.bottom)};
    }

    public List<? extends Text> getComponents() {
        return lines;
    }
}
