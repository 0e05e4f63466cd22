/*
 * Draws 20 white dots, each of radius 2 to 6, at random points in the middle third of the view,
 * and picks new points on every redraw. onDraw calls randomizeCircle before each dot, which
 * overwrites the shared circleX, circleY and radius fields.
 */
package com.zennetia.android.sdk.scanid.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class DrawCircles extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Random random = new Random();
    private float circleX = 10;
    private float circleY = 10;
    private int radius = 6;

    public DrawCircles(Context context) {
        super(context);
        initPaint();
    }

    public DrawCircles(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DrawCircles(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint.setColor(Color.TRANSPARENT);
    }

    public final void randomizeCircle() {
        int thirdW = getWidth() / 3;
        int thirdH = getHeight() / 3;

        // nextInt needs a positive bound, so the view must be at least 3 pixels wide and tall; for
        // a width of 300, thirdW is 100 and circleX falls between 100 and 199.
        circleX = getWidth() / 3 + random.nextInt(thirdW);
        circleY = getHeight() / 3 + random.nextInt(thirdH);
        this.radius = random.nextInt(5) + 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 20; i++) {
            paint.setColor(Color.WHITE);
            randomizeCircle();
            canvas.drawCircle(circleX, circleY, radius, paint);
        }
    }
}
