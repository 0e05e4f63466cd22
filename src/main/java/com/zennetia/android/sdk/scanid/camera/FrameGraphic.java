/*
 * Draws the card outline for the camera overlay. The frame rectangle is given in preview pixels,
 * mapped to view coordinates through the overlay's scale and mirroring, and painted as a dimmed
 * layer with a clear rounded window and a white border. The overlay calls draw on each of its
 * redraws.
 */
package com.zennetia.android.sdk.scanid.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class FrameGraphic extends GraphicOverlay.Graphic {
    private static Paint strokePaint;
    private static Paint textPaint;
    private boolean dimBackground;
    private Rect frame;

    public FrameGraphic(GraphicOverlay overlay, Rect rect) {
        super(overlay);

        frame = rect;
        dimBackground = true;

        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1.0f);
        }

        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(54.0f);
        }

        // Requests a redraw from any thread, so the new frame appears even when added off the UI
        // thread.
        overlay.postInvalidate();
    }

    @Override
    public final void draw(Canvas canvas) {
        // Edges are mapped on every draw, so the scale set in the overlay's latest onDraw applies;
        // x goes through translateX, which also mirrors when facing is 1.
        RectF bounds = new RectF(frame);
        bounds.left = translateX(bounds.left);
        bounds.top = scaleY(bounds.top);
        bounds.right = translateX(bounds.right);
        bounds.bottom = scaleY(bounds.bottom);

        // Drawing into an offscreen bitmap lets the CLEAR mode below cut a window in the dim layer
        // alone rather than acting on the view's canvas directly.
        Bitmap bm = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bm);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (dimBackground) {
            paint.setStrokeWidth(2.0f);
            paint.setColor(0x88000000);
            paint.setStyle(Paint.Style.FILL);
            tempCanvas.drawPaint(paint);
            // CLEAR makes the rounded rectangle fully transparent, so the preview shows through
            // the window.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tempCanvas.drawRoundRect(bounds, 10.0f, 10.0f, paint);
        } else {
            paint.setStrokeWidth(7.0f);
        }

        // The mode is reset before stroking, so the white 7-pixel border is painted over the
        // window edge instead of clearing it.
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(7.0f);
        paint.setStyle(Paint.Style.STROKE);

        if (dimBackground) {
            tempCanvas.drawRoundRect(bounds, 10.0f, 10.0f, paint);
        } else {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(7.0f);
            tempCanvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
        }

        canvas.drawBitmap(bm, 0, 0, paint);
    }
}
