/*
 * Drives a camera through the camera2 API for the scanner and feeds its frames to a detector.
 * Callers build it through Builder, then set the focus, flash, preview size and a FrameProcessor
 * with the static methods, all before start, which reads them. start opens the camera
 * asynchronously. Each image the ImageReader delivers on the background thread is copied into NV21
 * and handed to the FrameProcessor, whose own thread builds a Frame and calls the detector. stop
 * tears this down, processing thread first, and release also frees the detector.
 */
package com.zennetia.android.sdk.scanid.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera (camera2 API) for the scanner: shows its preview on a texture view and hands each
 * frame, turned into NV21, to the detector's receiveFrame on a thread of its own, one frame at a
 * time (a frame that comes while the detector is busy replaces the one waiting).
 */
public class Camera2Source {

    /**
     * Built once the camera has opened, with both the preview surface and the ImageReader surface
     * as targets; null until then.
     */
    public CaptureRequest.Builder previewRequestBuilder;
    /**
     * Set only in onConfigured while the device is still open; closed and cleared by stop.
     */
    public CameraCaptureSession captureSession;
    /**
     * Holds the wanted size until start replaces it with the nearest size the camera offers.
     * FrameProcessor labels every frame with it, so it must match the ImageReader's images.
     */
    public Size previewSize;
    /**
     * The lens cameraId looks for, both in start and in isCamera2Supported.
     */
    public int facing = CameraCharacteristics.LENS_FACING_BACK;

    private final Context context;
    private int focusMode;
    private int flashMode;
    /**
     * Quarter turns (0 to 3) computed in start and copied into every Frame.
     */
    private int rotation;
    /**
     * Must be set with setFrameProcessor before start, which runs it on processingThread and feeds
     * it from the image listener.
     */
    private FrameProcessor frameProcessor;
    private Thread processingThread;
    /**
     * Set asynchronously in onOpened and cleared on disconnect, error or stop;
     * createPreviewSession and onConfigured need it non-null.
     */
    private CameraDevice cameraDevice;
    private ImageReader imageReader;
    /**
     * Its looper runs the camera callbacks, the image listener and the repeating request, so none
     * of them run on the caller's thread.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private Camera2Source(Context context) {
        this.context = context;
    }

    /**
     * Creates the source and keeps the detector beside it; the FrameProcessor and the other
     * settings are applied afterwards through the static methods.
     */
    public static class Builder {
        public final Camera2Source cameraSource;
        public final Detector detector;

        public Builder(Context context, Detector detector) {
            this.detector = detector;
            this.cameraSource = new Camera2Source(context);
        }
    }

    public static void initFocusMode(Camera2Source cameraSource) {
        cameraSource.focusMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    }

    public static void initFlashMode(Camera2Source cameraSource) {
        cameraSource.flashMode = CaptureRequest.FLASH_MODE_OFF;
    }

    /**
     * The size asked for, IDScannerActivity's PREVIEW_WIDTH x PREVIEW_HEIGHT; start takes the
     * nearest the camera gives.
     */
    public static void initPreviewSize(Camera2Source cameraSource) {
        cameraSource.previewSize = new Size(IDScannerActivity.PREVIEW_WIDTH, IDScannerActivity.PREVIEW_HEIGHT);
    }

    public static void setFrameProcessor(Camera2Source cameraSource, FrameProcessor frameProcessor) {
        cameraSource.frameProcessor = frameProcessor;
    }

    /**
     * Whether the camera facing this way does more than the old API's level (LEGACY).
     */
    public boolean isCamera2Supported() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String id = cameraId(manager);
            if (id == null) {
                return false;
            }
            Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // A missing level counts as unsupported, as does any access or runtime failure while
            // reading it.
            return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Opens the camera, shows its preview on the texture view and starts feeding frames;
     * displayRotation is the display's Surface.ROTATION_* value.
     */
    public void start(final AutoFitTextureView textureView, int displayRotation) throws IOException {
        // A camera that is already open makes a second start do nothing.
        if (cameraDevice != null) {
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = cameraId(manager);
            if (id == null) {
                throw new IOException("No camera facing " + facing);
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Chooses among the YUV_420_888 output sizes, the format the ImageReader below uses,
            // so the preview and the frames share one size.
            previewSize = closestSize(map.getOutputSizes(ImageFormat.YUV_420_888));
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // Converts sensor and display angles into quarter turns, with a missing sensor
            // orientation taken as 90. For example, sensor 90 with the display at ROTATION_0 (0)
            // gives (90 - 0 + 360) % 360 / 90 = 1. With ROTATION_90 (1) it gives (90 - 90 + 360) %
            // 360 / 90 = 0.
            rotation = (((sensorOrientation == null ? 90 : sensorOrientation) - displayRotation * 90 + 360) % 360) / 90;
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());

            backgroundThread = new HandlerThread("Camera2Source");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());

            // Two images is the least that lets acquireLatestImage drop a stale image and return
            // the newest.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Takes the newest image and closes older ones, so frames never queue up
                    // behind a slow copy.
                    Image image = reader.acquireLatestImage();
                    if (image != null) {
                        // The pixels are copied first, so the image can be closed at once and its
                        // buffer returned to the reader. Without the close, the reader would stop
                        // delivering after its two images.
                        frameProcessor.setNextFrame(toNv21(image));
                        image.close();
                    }
                }
            }, backgroundHandler);

            processingThread = new Thread(frameProcessor);
            // active is reset before the thread starts, because a previous stop left it false and
            // run would otherwise return at once.
            frameProcessor.setActive(true);
            processingThread.start();

            // openCamera returns at once; the device arrives later in onOpened, which then builds
            // the preview session.
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    createPreviewSession(textureView);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Closing frees the device, but the processing thread and reader keep running
                    // until stop.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                }
            }, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // Undoes the thread and reader already made before rethrowing; openCamera throws
            // SecurityException when camera permission is missing.
            stop();
            throw new IOException(e);
        }
    }

    private void createPreviewSession(AutoFitTextureView textureView) {
        try {
            // Uses the view's surface texture, which must exist by the time the camera opens. Its
            // buffers are sized to the preview so the camera output is not scaled to the view.
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // Both surfaces are targets, so every repeated capture is shown on screen and also
            // reaches the ImageReader.
            previewRequestBuilder.addTarget(imageReader.getSurface());
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // stop or an error may have closed the device while the session was
                            // being configured; the session is then left unused.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            // Focus and flash take effect here, so initFocusMode and initFlashMode
                            // must run before start.
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode);
                            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
                            try {
                                // Repeats until the session closes. No capture callback is passed,
                                // because frames arrive through the ImageReader.
                                session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the frames and the preview and frees the camera; start may be called again.
     */
    public void stop() {
        // Deactivating and joining first ensures no detector call is running while the camera
        // objects below are closed.
        if (frameProcessor != null) {
            frameProcessor.setActive(false);
        }
        if (processingThread != null) {
            try {
                processingThread.join();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
            processingThread = null;
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            // quitSafely lets already queued callbacks finish before the looper ends.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    public void release() {
        // The detector is released only after stop has ended the processing thread, so no frame
        // reaches it afterwards.
        stop();
        if (frameProcessor != null) {
            frameProcessor.release();
        }
    }

    /**
     * Returns the first camera whose lens faces facing, or null when none does.
     */
    private String cameraId(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == facing) {
                return id;
            }
        }
        return null;
    }

    /**
     * Scores each size by the sum of its width and height differences from the current
     * previewSize, so initPreviewSize must run before start. On equal scores the earlier size is
     * kept. For a wanted 1280x720, 1280x960 scores 240 and 1920x1080 scores 1000.
     */
    private Size closestSize(android.util.Size[] sizes) {
        android.util.Size best = sizes[0];
        int bestDiff = Integer.MAX_VALUE;
        for (android.util.Size size : sizes) {
            int diff = Math.abs(size.getWidth() - previewSize.getWidth()) + Math.abs(size.getHeight() - previewSize.getHeight());
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Size(best.getWidth(), best.getHeight());
    }

    /**
     * A YUV_420_888 image as NV21: the luminance rows, then V and U interleaved at half size.
     */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Holds the full-size luminance plus two chroma bytes per 2x2 block; for 640x480 that is
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int pos = 0;
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Reading through the row and pixel strides skips any padding at the end of each
                // plane row.
                nv21[pos++] = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // NV21 puts V before U in each pair; in YUV_420_888, plane 1 is U and plane 2 is
                // V.
                nv21[pos++] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                nv21[pos++] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }
        return nv21;
    }

    /**
     * Runs the detector on the newest frame.
     */
    public class FrameProcessor implements Runnable {
        private final Detector detector;
        /**
         * Guards active and pendingFrame, which the image listener, stop and run all touch from
         * different threads.
         */
        private final Object lock = new Object();
        private boolean active = true;
        /**
         * Not reset by stop, so ids keep rising across restarts of the same processor.
         */
        private int frameId = 0;
        /**
         * Holds at most one frame: setNextFrame overwrites it, so frames that arrive while the
         * detector works are dropped in favour of the newest.
         */
        private byte[] pendingFrame;

        public FrameProcessor(Detector detector) {
            this.detector = detector;
        }

        void release() {
            detector.release();
        }

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                // Wakes run, so that setting active to false ends its loop even while it waits for
                // a frame.
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                pendingFrame = data;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                Frame frame;
                synchronized (lock) {
                    // Sleeps until a frame arrives or the processor is deactivated; an interrupt
                    // ends the thread.
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Deactivation wins over a waiting frame, which is then never processed.
                    if (!active) {
                        return;
                    }
                    // The Frame wraps the array from toNv21 without copying it; each image gets a
                    // fresh array, so nothing overwrites it while the detector reads.
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(pendingFrame), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .setId(frameId++)
                            .setRotation(rotation)
                            .build();
                    // Cleared under the lock, so the next setNextFrame fills an empty slot.
                    pendingFrame = null;
                }
                try {
                    // Runs outside the lock, so the listener can post the next frame while the
                    // detector works.
                    detector.receiveFrame(frame);
                } catch (Throwable t) {
                    // A detector failure is printed and the loop goes on with the next frame.
                    t.printStackTrace();
                }
            }
        }
    }
}
