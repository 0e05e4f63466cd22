package com.zennetia.android.sdk.scanid.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view which renders a set of custom graphics overlaid on top of an associated preview
 * (i.e., the camera preview). Graphics can be added or cleared, triggering invalidation of the view.
 *
 * <p>Supports scaling and mirroring of the graphics relative to the camera's preview properties.
 * Items are expressed in terms of a preview size, scaled up to the full view size, and mirrored
 * horizontally when the facing value is 1.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    // Set of Graphic objects.

    private final Object lock = new Object();
    /**
     * lock guards the image size, facing and graphic set against onDraw, which iterates them while
     * holding it.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Recomputed in onDraw as canvas size over image size and read by Graphic without the lock.
     * Both stay 1 until camera info is set. A 1080x2160 canvas over a 1080x1920 image gives 1.0
     * and 1.125.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int facing = 0;
    /**
     * The same graphic added twice is kept once, and draw order is not defined.
     */
    private Set<T> graphics = new HashSet<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public final void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public final void setCameraInfo(int width, int height, int dir) {
        synchronized (lock) {
            imageWidth = width;
            imageHeight = height;
            facing = dir;
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public final void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Skipped until setCameraInfo gives a non-zero size, so the previous scale is kept
            // instead of becoming infinite.
            if (imageWidth != 0 && imageHeight != 0) {
                scaleX = (float) canvas.getWidth() / (float) imageWidth;
                scaleY = (float) canvas.getHeight() / (float) imageHeight;
                Log.d("", canvas.getWidth() + " X " + canvas.getHeight() + ", " + imageWidth + " X " + imageHeight + ", " + scaleX + " X " + scaleY);
            }

            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element. Add instances to the overlay using {@link GraphicOverlay#add(
     *Graphic)}.
     */
    public abstract static class Graphic {
        GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas. Drawing should use
         * {@link Graphic#translateX(float)} and {@link Graphic#scaleY(float)} to convert
         * preview coordinates to view coordinates.
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        private float scaleX(float horizontal) {
            return horizontal * overlay.scaleX;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
         */
        public final float scaleY(float vertical) {
            return vertical * overlay.scaleY;
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public final float translateX(float x) {
            // Facing 1 mirrors horizontally. With width 1080 and scale 1, x=100 maps to 980.
            if (overlay.facing == 1) {
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

    }
}
