package com.lantelio.base.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws and measures the spanned text in the given typeface, such as one loaded from a font
 * resource, which a family name alone cannot name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family goes only to TypefaceSpan; drawing and measuring use the typeface.
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring uses the same typeface as drawing, or measured widths would not match the
        // glyphs drawn.
        paint.setTypeface(typeface);
    }
}
