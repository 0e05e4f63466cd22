package com.zennetia.android.sdk.scanid.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public final class AutoFitTextureView extends TextureView {
    /**
     * Zero in either field means no ratio is enforced and the view takes the full measure spec.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    /**
     * Constructs a new {@link android.view.TextureView}.  Automatically calls {@link #AutoFitTextureView(Context,
     * AttributeSet, int) AutoFitTextureView(Context, null, 0)}.
     *  @param context The {@link Context} the view is running in, through which it can
     *                 access the current theme, resources, etc.
     */
    public AutoFitTextureView(Context context) {
        // Only this constructor is public, so the view is created in code rather than inflated
        // from layout XML.
        this(context, (AttributeSet) null);
    }

    /**
     * Constructs a new {@link android.view.TextureView}.  Automatically calls {@link #AutoFitTextureView(Context,
     * AttributeSet, int) AutoFitTextureView(Context, attrs, 0}.
     *
     * @param context The {@link Context} the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    private AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new {@link android.view.TextureView}.
     * @param context  The {@link Context} the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.  If 0, no style will be applied
     *                 (beyond what is included in the theme).
     */
    private AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public final void setAspectRatio(int width, int height) {
        // Zero is accepted and switches the ratio off; negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Fits the largest ratio-preserving box inside the spec, using integer division. For a
            // 1080x2000 spec and ratio 3:4, 2000*3/4=1500 exceeds 1080, so the size is 1080x1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
