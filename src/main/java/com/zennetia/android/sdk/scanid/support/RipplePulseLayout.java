/*
 * Draws a circle at the centre of the layout that grows from a start radius to an end radius while
 * it fades out, and both animators repeat without end. The constructors read the styled
 * attributes, build one shared Paint, add a RippleView sized for the largest circle, and set up an
 * AnimatorSet, but nothing moves until startRippleAnimation is called. The radius animator drives
 * RippleView through its setRadius and getRadius pair, and setRadius invalidates the view so each
 * frame redraws.
 */
package com.zennetia.android.sdk.scanid.support;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zennetia.android.sdk.scanid.R;

public class RipplePulseLayout extends RelativeLayout {

    public boolean animating;

    public AnimatorSet animatorSet;

    public Paint paint;
    public RippleView rippleView;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void addRippleView(float radius, float startRadius, float strokeWidth) {
        this.rippleView = new RippleView(getContext(), paint, startRadius);
        // The view is sized to fit the end radius plus the stroke; with radius 50.5 and stroke 4.0
        // the cast truncates 54.5 to 54 before doubling, so the diameter is 108.
        int diameter = (int) (radius + strokeWidth) * 2;
        LayoutParams rippleParams = new LayoutParams(diameter, diameter);
        // -1 is RelativeLayout.TRUE, which turns the centring rule on.
        rippleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(rippleView, rippleParams);

        // The view starts invisible; startRippleAnimation shows it and starts animatorSet.
        rippleView.setVisibility(View.INVISIBLE);
    }

    private void setupAnimation(float startRadius, float endRadius, int duration) {
        this.animatorSet = new AnimatorSet();
        // ObjectAnimator finds the property by name, so "radius" binds to RippleView's setRadius,
        // and renaming that method would stop the radius from animating.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(rippleView, "radius", startRadius, endRadius);
        scaleAnimator.setRepeatCount(-1);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f);
        fadeAnimator.setRepeatCount(-1);

        // A duration set on the AnimatorSet applies to every child animator.
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(scaleAnimator, fadeAnimator);
    }


    private void setupPaint(int rippleColor, String rippleType, float pathStrokeWidth) {
        this.paint = new Paint();
        paint.setColor(rippleColor);
        paint.setAntiAlias(true);
        // Only the type string "1" draws a ring with the given stroke width; any other value,
        // including the "0" used when the attribute is empty, fills the circle.
        if (rippleType.equals("1")) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pathStrokeWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0.0f);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // In the layout editor nothing is read or built, so paint, rippleView and animatorSet stay
        // null there.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RipplePulseLayout);
        int rippleColor = typedArray.getColor(R.styleable.RipplePulseLayout_rippleColor,
                getResources().getColor(android.R.color.holo_blue_bright));
        // getMeasuredWidth is still 0 during construction, before any measure pass, so without
        // startRadius and endRadius attributes both radii default to 0.
        float startRadius = typedArray.getDimension(R.styleable.RipplePulseLayout_startRadius,
                getMeasuredWidth());
        float endRadius = typedArray.getDimension(R.styleable.RipplePulseLayout_endRadius,
                getMeasuredWidth() * 2);
        float pathStrokeWidth = typedArray.getDimension(R.styleable.RipplePulseLayout_strokeWidth,
                4.0f);
        int duration = typedArray.getInteger(R.styleable.RipplePulseLayout_duration, 2000);
        String rippleType = typedArray.getString(R.styleable.RipplePulseLayout_rippleType);
        rippleType = TextUtils.isEmpty(rippleType) ? "0" : rippleType;
        // recycle releases the TypedArray, so every attribute must be read before this call.
        typedArray.recycle();

        // The paint must exist before the RippleView that holds it, and the RippleView before the
        // animators that target it.
        setupPaint(rippleColor, rippleType, pathStrokeWidth);
        addRippleView(endRadius, startRadius, pathStrokeWidth);
        setupAnimation(startRadius, endRadius, duration);
    }


    public void startRippleAnimation() {
        // Once animating is set, later calls do nothing, so the set is never started twice.
        if (!animating) {
            rippleView.setVisibility(View.VISIBLE);
            animatorSet.start();
            animating = true;
        }
    }

    public static final class RippleView extends View {
        public float radius;
        /**
         * This is the layout's own Paint object, so a change made through the layout's paint field
         * shows on the next draw.
         */
        public Paint paint;

        public RippleView(Context context, Paint paint, float radius) {
            super(context);
            this.paint = paint;
            this.radius = radius;
        }

        public final float getRadius() {
            return radius;
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // Integer division puts the centre on whole pixels; for a width of 109 the centre x is
            // 54.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }


        public final void setRadius(float radius) {
            this.radius = radius;
            invalidate();
        }

    }


}
