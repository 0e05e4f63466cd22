/*
 * Drives a camera through the older android.hardware.Camera API for the scanner and feeds its
 * preview frames to a detector. The settings and the FrameProcessor are put on through the static
 * methods before start, which opens the camera with them under cameraLock. The camera fills a
 * small pool of preview buffers and passes each filled one to the FrameProcessor. Its thread wraps
 * that buffer in a Frame, runs the detector and hands the same buffer back to the camera, so frame
 * data is never copied. stop ends that thread before freeing the camera, and release also frees
 * the detector.
 */
package com.zennetia.android.sdk.scanid.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera (android.hardware.Camera API) for the scanner: shows its preview on a surface and hands
 * each preview frame, in NV21, to the detector's receiveFrame on a thread of its own, one frame at a
 * time (a frame that comes while the detector is busy replaces the one waiting).
 */
public class CameraSource {

    /**
     * Set by start and cleared by stop; run reads it without cameraLock when giving buffers back.
     */
    public Camera camera;
    /**
     * Chosen in createCamera and used both to size the buffers and to label each Frame.
     */
    public Size previewSize;
    public int facing;

    private final Context context;
    /**
     * Serialises start, stop and release; FrameProcessor's own lock guards the frame slot.
     */
    private final Object cameraLock = new Object();
    /**
     * Maps each buffer made by createPreviewBuffer to its ByteBuffer wrapper, keyed by the array
     * object. Arrays the camera hands back that are not in it are ignored.
     */
    private final Map<byte[], ByteBuffer> bytesToBuffer = new IdentityHashMap<>();
    private String focusMode;
    private String flashMode;
    private float requestedFps;
    /**
     * Quarter turns that setRotation records and every Frame carries.
     */
    private int rotation;
    private FrameProcessor frameProcessor;
    private Thread processingThread;

    private CameraSource(Context context) {
        this.context = context;
    }

    public static class Builder {
        public final CameraSource cameraSource;
        public final Detector detector;

        public Builder(Context context, Detector detector) {
            this.detector = detector;
            this.cameraSource = new CameraSource(context);
        }
    }

    public static void initFocusMode(CameraSource cameraSource) {
        // Null keeps the camera's default focus mode, because createCamera applies only a
        // non-null, supported mode.
        cameraSource.focusMode = null;
    }

    public static void initRequestedFps(CameraSource cameraSource) {
        // closestFpsRange turns this into 30000, since camera fps ranges are in thousandths of a
        // frame per second.
        cameraSource.requestedFps = 30.0f;
    }

    public static void initFacing(CameraSource cameraSource) {
        cameraSource.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static void initFlashMode(CameraSource cameraSource) {
        // Null keeps the camera's default flash mode.
        cameraSource.flashMode = null;
    }

    public static void setFlashMode(CameraSource cameraSource, String flashMode) {
        cameraSource.flashMode = flashMode;
    }

    /**
     * Null leaves the camera's own focus mode.
     */
    public static void setFocusMode(CameraSource cameraSource, String focusMode) {
        cameraSource.focusMode = focusMode;
    }

    public static void setFrameProcessor(CameraSource cameraSource, FrameProcessor frameProcessor) {
        cameraSource.frameProcessor = frameProcessor;
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts feeding frames.
     */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // A second start while the camera is open does nothing.
            if (camera != null) {
                return;
            }
            // If opening fails, the IOException propagates and nothing has been started.
            camera = createCamera();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            processingThread = new Thread(frameProcessor);
            // active is reset before the thread starts, because the previous stop left it false
            // and run would otherwise return at once.
            frameProcessor.setActive(true);
            processingThread.start();
        }
    }

    /**
     * Stops the frames and the preview and frees the camera; start may be called again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // Deactivating and joining first ensures the detector is not running when the camera
            // is released.
            if (frameProcessor != null) {
                frameProcessor.setActive(false);
            }
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            // Once the map is cleared, setNextFrame ignores any buffer the camera still delivers.
            bytesToBuffer.clear();
            if (camera != null) {
                camera.stopPreview();
                // Detaching the callback stops further frames before the camera is released.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        // stop takes the same lock again, which Java monitors allow. The detector is freed only
        // after the processing thread has ended.
        synchronized (cameraLock) {
            stop();
            if (frameProcessor != null) {
                frameProcessor.release();
            }
        }
    }

    private Camera createCamera() throws IOException {
        // Uses the first camera index whose facing matches; -1 means none was found.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + facing);
        }
        Camera newCamera = Camera.open(cameraId);
        Camera.Parameters parameters = newCamera.getParameters();

        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        // A null range, when the camera reports none, leaves the camera's default range.
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 matches the format each Frame declares and the size createPreviewBuffer allocates.
        parameters.setPreviewFormat(ImageFormat.NV21);

        setRotation(newCamera, parameters, cameraId);

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Each mode is applied only when it is set and the camera supports it; otherwise the
        // camera keeps its default.
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        // All the parameter changes above, including setRotation's, take effect only here.
        newCamera.setParameters(parameters);

        // Four buffers: one being filled, one being read, two waiting.
        newCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Runs on the camera's callback path; data is one of the buffers added below.
                frameProcessor.setNextFrame(data, camera);
            }
        });
        for (int i = 0; i < 4; i++) {
            // Each buffer is registered in bytesToBuffer, which setNextFrame checks before
            // accepting it.
            newCamera.addCallbackBuffer(createPreviewBuffer(previewSize));
        }
        return newCamera;
    }

    /**
     * The preview size nearest to IDScannerActivity's PREVIEW_WIDTH x PREVIEW_HEIGHT.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes) {
        // Scores each size by the sum of its width and height differences from the wanted size;
        // the first of equal scores wins. For a wanted 1280x720, 1280x960 scores 240 and 1920x1080
        // scores 1000.
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - IDScannerActivity.PREVIEW_WIDTH)
                    + Math.abs(size.height - IDScannerActivity.PREVIEW_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // For 30 fps the target is 30000: [15000, 30000] scores 15000 and [30000, 30000] scores 0.
        // If requestedFps was never set, the target is 0 and the range with the smallest bounds
        // wins.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Turns the preview upright for the display and records, for the frames, how far the image
     * must be turned (in quarter turns).
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        // Maps the display's Surface.ROTATION_* value to degrees.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int angle;
        int displayAngle;
        // A front camera's image is mirrored, so the display is turned the other way. For example,
        // orientation 270 with the display at 0 gives angle 270 and displayAngle 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // mirrored
        } else {
            // For example, a back camera with orientation 90 on a display turned 90 gives (90 - 90
            // + 360) % 360 = 0.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // Angle 270 gives 3 quarter turns.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        // Also records the angle in the parameters, where the camera applies it to captured
        // pictures.
        parameters.setRotation(angle);
    }

    private byte[] createPreviewBuffer(Size size) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        // NV21 uses 12 bits per pixel, so 640x480 needs 460800 bytes, plus one. The long product
        // keeps large sizes from overflowing int.
        byte[] bytes = new byte[(int) Math.ceil((long) size.getHeight() * size.getWidth() * bitsPerPixel / 8.0d) + 1];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Registered so that setNextFrame accepts the array when the camera hands it back filled.
        bytesToBuffer.put(bytes, buffer);
        return bytes;
    }

    /**
     * Runs the detector on the newest preview frame, then gives the buffer back to the camera.
     */
    public class FrameProcessor implements Runnable {
        private final Detector detector;
        private final Object lock = new Object();
        private boolean active = true;
        private int frameId = 0;
        /**
         * The wrapper of the one waiting buffer; its array stays away from the camera until it is
         * processed or replaced.
         */
        private ByteBuffer pendingFrame;

        public FrameProcessor(Detector detector) {
            this.detector = detector;
        }

        void release() {
            detector.release();
        }

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                // A frame still waiting is replaced, and its buffer goes straight back to the
                // camera because it will never be read.
                if (pendingFrame != null) {
                    camera.addCallbackBuffer(pendingFrame.array());
                    pendingFrame = null;
                }
                // Buffers unknown to bytesToBuffer, as after stop has cleared it, are dropped
                // without being returned.
                if (!bytesToBuffer.containsKey(data)) {
                    return;
                }
                pendingFrame = bytesToBuffer.get(data);
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                Frame frame;
                ByteBuffer data;
                synchronized (lock) {
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    // The Frame wraps the camera's buffer directly, so the buffer must not go back
                    // to the camera until the detector is done.
                    frame = new Frame.Builder()
                            .setImageData(pendingFrame, previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .setId(frameId++)
                            .setRotation(rotation)
                            .build();
                    // Kept so the buffer can be returned after the detector runs, even if it
                    // throws.
                    data = pendingFrame;
                    pendingFrame = null;
                }
                try {
                    // Runs outside the lock, so the camera callback can fill the slot meanwhile.
                    detector.receiveFrame(frame);
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // Not under cameraLock: stop() holds it while it waits for this thread.
                    Camera current = camera;
                    if (current != null) {
                        current.addCallbackBuffer(data.array());
                    }
                }
            }
        }
    }
}
