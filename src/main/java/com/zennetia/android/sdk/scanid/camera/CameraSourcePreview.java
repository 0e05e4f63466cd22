/*
 * Hosts the camera preview in a child view, a SurfaceView for the older camera API or an
 * AutoFitTextureView for Camera2, and draws a card frame on a GraphicOverlay sized from the
 * preview. A start overload stores the source, overlay and activity, adds the matching child and
 * sets started. The no-argument start() works only once started and surfaceReady are both true, so
 * whichever of the caller and the surface callback comes second opens the camera. A finished start
 * clears started, so later calls from onLayout or the callbacks do nothing until a source is
 * passed in again.
 */
package com.zennetia.android.sdk.scanid.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;
import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Lays out the camera preview and places the card frame graphic on the associated overlay
 * once the camera source has been started.
 */
public class CameraSourcePreview extends ViewGroup {
    public boolean previewEnabled = false;
    /**
     * Set by the start overloads and cleared after a finished start, by stop, or on an I/O
     * failure; together with surfaceReady it gates the no-argument start().
     */
    public boolean started;
    /**
     * Used only when isCamera1 is false, and started on the texture view.
     */
    public Camera2Source camera2Source;
    /**
     * Used only when isCamera1 is true, and started on the surface view's holder.
     */
    public CameraSource cameraSource;
    public GraphicOverlay overlay;
    public SurfaceView surfaceView;
    public AutoFitTextureView textureView;
    public boolean isCamera1;
    public IDScannerActivity scannerActivity;
    public Document document;
    /**
     * True between the creation and destruction of whichever surface is in use, so start() never
     * opens the camera on a surface that does not exist yet.
     */
    private boolean surfaceReady;
    private Context context;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceChanged(SurfaceHolder surface, int format, int w, int h) {
            Log.d("CameraSourcePreview", "surfaceChanged: Dimension "+w+" "+h);
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;

            // Moves the overlay to the top of its parent's drawing order so the frame stays
            // visible over the newly created surface.
            overlay.bringToFront();
            try {
                // If a start overload already ran, the camera opens now; otherwise this does
                // nothing and the overload will open it later.
                start();
            } catch (IOException e) {
                // An I/O failure while opening the preview clears started and hands the failure to
                // the activity, which logs the preview-not-found status and ends the scan with the
                // code shown.
                started = false;
                scannerActivity.logFrameStatus(Utility.LOG_STATUS_CAMERA_PREVIEW_NOT_FOUND);
                scannerActivity.scanTimeOut("807");
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Stops the source while the surface still counts as ready, then marks it gone so no
            // later start() opens the camera without a surface.
            stop();
            surfaceReady = false;
        }
    };
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Same gate as the surface path: the camera opens here only if a Camera2 start
            // overload has already set started.
            surfaceReady = true;

            try {
                start();
            } catch (IOException e) {
                started = false;
                scannerActivity.logFrameStatus(Utility.LOG_STATUS_CAMERA_PREVIEW_NOT_FOUND);
                scannerActivity.scanTimeOut("807");
            }
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            surfaceReady = false;
            stop();
            // Returning true lets the TextureView release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture texture) {

        }
    };
    /**
     * Display size and rotation are read once at construction; rotation is passed to Camera2 on
     * start and the display size feeds the Camera2 layout, so neither is refreshed if the device
     * turns later.
     */
    private int displayWidth;
    private int displayHeight;
    private int rotation;

    public CameraSourcePreview(final Context context) {
        super(context);

        this.context = context;

        displayWidth = SdkFragment.getDisplayWidth(context);
        displayHeight = SdkFragment.getDisplayHeight(context);
        rotation = SdkFragment.getRotation(context);

        started = false;
        surfaceReady = false;

        // Both children are created up front, but neither is added here; only the matching start
        // overload adds one as a child.
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(surfaceCallback);

        textureView = new AutoFitTextureView(context);
        textureView.setSurfaceTextureListener(textureListener);
    }

    public CameraSourcePreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        displayWidth = SdkFragment.getDisplayWidth(context);
        displayHeight = SdkFragment.getDisplayHeight(context);
        rotation = SdkFragment.getRotation(context);

        started = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(surfaceCallback);

        textureView = new AutoFitTextureView(context);
        textureView.setSurfaceTextureListener(textureListener);
    }

    public final void stop() {
        // Cleared first so a start() reached later from onLayout does not reopen the camera after
        // this stop.
        started = false;

        // Only the source for the API last chosen by a start overload is stopped; the other field,
        // if set, is left alone.
        if(isCamera1){
            if(cameraSource != null){
                cameraSource.stop();
            }
        }else{
            if (camera2Source != null) {
                camera2Source.stop();
            }
        }

    }

    /**
     * Shows the camera2 source on the texture view.
     */
    public final void start(Camera2Source source, GraphicOverlay overlay, Document document,
                            IDScannerActivity activity) throws IOException {
        this.overlay = overlay;
        this.document = document;
        this.scannerActivity = activity;
        camera2Source = source;
        isCamera1 = false;
        // The parent check keeps repeated start calls from adding the same view twice, which
        // ViewGroup would reject.
        if (textureView.getParent() == null) {
            addView(textureView);
        }
        // started is set before calling start(), so if the surface is already available the camera
        // opens now; otherwise the surface listener opens it when ready.
        started = true;
        start();
    }

    /**
     * Shows the old-API source on the surface view.
     */
    public final void start(CameraSource source, Document document, GraphicOverlay overlay,
                            IDScannerActivity activity) throws IOException {
        this.overlay = overlay;
        this.document = document;
        this.scannerActivity = activity;
        cameraSource = source;
        isCamera1 = true;
        if (surfaceView.getParent() == null) {
            addView(surfaceView);
        }
        started = true;
        start();
    }

    /**
     * Opens the source chosen by isCamera1 on its surface, then clears the overlay and adds a
     * FrameGraphic for the card outline, computed in preview pixels from the preview's smaller
     * side w and larger side h. With started or surfaceReady false it returns at once.
     */
    public final void start() throws  IOException {
        if (started && surfaceReady) {
            try {

                if (isCamera1) {
                    cameraSource.start(surfaceView.getHolder());

                    if (overlay != null) {
                        overlay.clear();
                        final Size size = cameraSource.previewSize;
                        // w and h are taken as short and long side however the camera reports the
                        // size, so the frame layout below does not depend on the order of the
                        // reported dimensions.
                        int w = Math.min(size.getWidth(), size.getHeight());
                        int h =  Math.max(size.getWidth(), size.getHeight());

                        Log.d("","Preview W: "+w+", H: "+h);


                        // Portrait example, preview 1280x720: w=720, h=1280; the base values give
                        // x from 108 to 612 and y from 320 to 768, and since w<960 the
                        // narrow-preview branch widens this to x 36 to 684 and y 320 to 704; the
                        // 2% inset then gives Rect(48, 327, 672, 697).
                        if (isPortrait()) {
                            overlay.setCameraInfo(w, h, cameraSource.facing);

                            int minCardWidth = (int) (w * 0.15);
                            int maxCardWidth = w - minCardWidth;
                            int minCardHeight = (int) (h * 0.75);
                            // The min and max heights start as fractions of h and are then
                            // subtracted from h, so the top edge sits at 25% of h and the bottom
                            // at 60% of h.
                            int maxCardHeight = (int) (h * 0.4);
                            maxCardHeight = h - maxCardHeight;
                            minCardHeight = h - minCardHeight;

                            if (w < 960) {
                                minCardWidth = (int) (w * 0.05);
                                maxCardWidth = w - minCardWidth;
                                maxCardHeight = (int) (h * 0.45);
                                maxCardHeight = h - maxCardHeight;
                            }

                            overlay
                                    .add(new FrameGraphic(overlay, new Rect(minCardWidth + ((int) ((maxCardWidth - minCardWidth) * 0.02)), minCardHeight + ((int) ((maxCardHeight - minCardHeight) * 0.02)), maxCardWidth - ((int) ((maxCardWidth - minCardWidth) * 0.02)), maxCardHeight - ((int) ((maxCardHeight - minCardHeight) * 0.02)))));

                            // Only the portrait branches store the preview's short and long sides
                            // on the activity's static fields; landscape leaves their previous
                            // values.
                            IDScannerActivity.screenWidth = w;
                            IDScannerActivity.screenHeight = h;

                        } else {
                            // In landscape the overlay gets h as its width and w as its height, so
                            // the frame spans x 15% to 85% of h and y 25% to 60% of w with no
                            // inset; a 1280x720 preview gives Rect(192, 180, 1088, 432).
                            overlay.setCameraInfo(h, w, cameraSource.facing);

                            int minCardWidth = (int) (h * 0.15);
                            int maxCardWidth = h - minCardWidth;
                            int minCardHeight = (int) (w * 0.75);
                            int maxCardHeight = (int) (w * 0.4);
                            maxCardHeight = w - maxCardHeight;
                            minCardHeight = w - minCardHeight;

                            overlay.add(
                                    new FrameGraphic(
                                            overlay,
                                            new Rect(minCardWidth, minCardHeight, maxCardWidth, maxCardHeight)
                                    )
                            );
                        }
                    }
                } else {
                    camera2Source.start(textureView, rotation);

                    if (overlay != null) {
                        overlay.clear();
                        final Size size = camera2Source.previewSize;

                        // Camera2 may report no preview size after start; then the source
                        // reference is dropped and the activity is told the preview was not found,
                        // and no frame is drawn.
                        if (size != null) {
                            int w = Math.min(size.getWidth(), size.getHeight());
                            int h =  Math.max(size.getWidth(), size.getHeight());

                            Log.d("CameraSourcePreviewZ","W: "+w+", H: "+h);


                            if (isPortrait()) {
                                overlay.setCameraInfo(w, h, camera2Source.facing);

                                int minCardWidth = (int) (w * 0.15);
                                int maxCardWidth = w - minCardWidth;
                                int minCardHeight = (int) (h * 0.75);
                                int maxCardHeight = (int) (h * 0.4);
                                maxCardHeight = h - maxCardHeight;
                                minCardHeight = h - minCardHeight;

                                // Camera2 uses a threshold of 1120 and a 42% bottom margin where
                                // the old API uses 960 and 45%: for a 1920x1080 preview x runs 54
                                // to 1026 and y 480 to 1114, and the 2% inset gives Rect(73, 492,
                                // 1007, 1102).
                                if (w < 1120) {
                                    minCardWidth = (int) (w * 0.05);
                                    maxCardWidth = w - minCardWidth;
                                    maxCardHeight = (int) (h * 0.42);
                                    maxCardHeight = h - maxCardHeight;
                                }

                                overlay
                                        .add(new FrameGraphic(overlay, new Rect(minCardWidth + ((int) ((maxCardWidth - minCardWidth) * 0.02)), minCardHeight + ((int) ((maxCardHeight - minCardHeight) * 0.02)), maxCardWidth - ((int) ((maxCardWidth - minCardWidth) * 0.02)), maxCardHeight - ((int) ((maxCardHeight - minCardHeight) * 0.02)))));

                                IDScannerActivity.screenWidth = w;
                                IDScannerActivity.screenHeight = h;

                            } else {
                                overlay.setCameraInfo(h, w, camera2Source.facing);

                                int minCardWidth = (int) (h * 0.15);
                                int maxCardWidth = h - minCardWidth;
                                int minCardHeight = (int) (w * 0.75);
                                int maxCardHeight = (int) (w * 0.4);
                                maxCardHeight = w - maxCardHeight;
                                minCardHeight = w - minCardHeight;

                                overlay.add(
                                        new FrameGraphic(
                                                overlay,
                                                new Rect(minCardWidth, minCardHeight, maxCardWidth, maxCardHeight)
                                        )
                                );
                            }
                        }else{
                            camera2Source = null;
                            scannerActivity.logFrameStatus(Utility.LOG_STATUS_CAMERA_PREVIEW_NOT_FOUND);
                            scannerActivity.scanTimeOut("807");
                        }
                    }

                }

                // Reached only when nothing was thrown, so each start overload opens the camera at
                // most once; an exception skips this line, and a caught SecurityException leaves
                // started set so a later start() tries again.
                started = false;
            } catch (SecurityException e) {
                Log.d("Camera Preview", "SECURITY EXCEPTION: "+e);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback preview size used until the active source reports one.
        int previewWidth = 1080;
        int previewHeight = 1920;

        requestLayout();

        if (isCamera1) {
            if (cameraSource != null) {
                Size previewSize = cameraSource.previewSize;

                if (previewSize != null) {
                    previewWidth = previewSize.getWidth();
                    previewHeight = previewSize.getHeight();

                    Log.d("", "onLayout: CameraSourcePreview: Size "+previewHeight+" "+previewWidth);
                }
            }
        } else {
            if (camera2Source != null) {
                Size previewSize = camera2Source.previewSize;

                if (previewSize != null) {
                    previewWidth = previewSize.getWidth();
                    previewHeight = previewSize.getHeight();

                    Log.d("", "onLayout: CameraSourcePreview: Size "+previewHeight+" "+previewWidth);
                }
            }
        }

        // The old-API path scales the child to cover the view while keeping the preview's aspect,
        // centring it and cropping the overflow on one side; the view width is paired with
        // previewHeight and the height with previewWidth. Example: a 1080x2160 view and a 1280x720
        // preview give ratioX 1.5 and ratioY 1.6875, so the child is 1215x2160 laid out from -67
        // to 1148 horizontally.
        if (isCamera1) {
            // Computes height and width for potentially doing fit width.
            int width = right - left;
            int height = bottom - top;

            float ratioX = (float) width / (float) previewHeight;
            float ratioY = (float) height / (float) previewWidth;

            int childWidth;
            int childHeight;
            int childXOffset = 0;
            int childYOffset = 0;

            if (ratioX > ratioY) {
                childWidth = width;
                childHeight = (int) ((float) previewWidth * ratioX);
                childYOffset = (childHeight - height) / 2;
            } else {
                childWidth = (int) ((float) previewHeight * ratioY);
                childHeight = height;
                childXOffset = (childWidth - width) / 2;
            }

            Log.d("", "childWidth: "+childWidth+", childHeight: "+childHeight+", childXOffset: "+childXOffset+", childYOffset: "+childYOffset);

            for (int i = 0; i < this.getChildCount(); ++i) {
                // One dimension will be cropped.
                this.getChildAt(i)
                        .layout(childXOffset * -1, childYOffset * -1, childWidth - childXOffset, childHeight - childYOffset);
            }

            // Each layout pass also retries the gated start(), which does nothing unless a start
            // overload is pending and the surface is ready.
            try {
                start();
            } catch (IOException e) {
                started = false;
                scannerActivity.logFrameStatus(Utility.LOG_STATUS_CAMERA_PREVIEW_NOT_FOUND);
                scannerActivity.scanTimeOut("807");
            }

        } else {
            // Scales the preview width by the display aspect ratio, then fits the children to the view width.
            int scaledWidth = (displayHeight * previewWidth) / displayWidth;
            int width = right - left;
            int height = bottom - top;

            // Example: a 1080x2160 display and a preview width of 1920 give scaledWidth 3840, so a
            // 1080x2160 view gets children of 1080x540.
            int childWidth = width;
            int childHeight = (int) ((float) width / (float) scaledWidth * (float) previewWidth);

            // When the width-fitted height is taller than the view, the fit switches to the height
            // and the width is scaled down by the same ratio.
            if (childHeight > height) {
                childWidth = (int) ((float) height / (float) previewWidth * (float) scaledWidth);
                childHeight = height;
            }

            for (int i = 0; i < getChildCount(); ++i) {
                // Children are anchored at the top-left with no offset, unlike the old-API path,
                // which centres and crops.
                getChildAt(i).layout(0, 0, childWidth, childHeight);
            }

            try {
                start();
            } catch (IOException e) {
                started = false;
                scannerActivity.logFrameStatus(Utility.LOG_STATUS_CAMERA_PREVIEW_NOT_FOUND);
                scannerActivity.scanTimeOut("807");
            }
        }


    }

    /**
     * Any orientation other than landscape or portrait, such as undefined, returns false and so
     * takes the landscape frame layout.
     */
    private boolean isPortrait() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else {
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // resolveSize takes the parent's size for an exact spec and the smaller of it and the
        // suggested minimum for an at-most spec, so the view's size comes from the parent, not
        // from the preview.
        int width = resolveSize(getSuggestedMinimumWidth(), widthSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);
        Log.d("", "onMeasure: Dimension "+width+" "+height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
