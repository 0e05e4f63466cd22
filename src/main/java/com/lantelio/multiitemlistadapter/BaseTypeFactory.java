package com.lantelio.multiitemlistadapter;

import android.view.View;

/**
 * Maps item types to layouts and view holders; subclasses handle their types and leave the rest
 * to this class, which knows none.
 */
public class BaseTypeFactory {

    public int getLayout(int itemType) {
        // Subclasses fall back here for types they do not know; it always throws.
        throw new IllegalArgumentException("Unknown item type " + itemType + ".");
    }

    public ViewHolder createViewHolder(View view, int itemType) {
        throw new IllegalArgumentException("Unknown item type " + itemType + ".");
    }
}
