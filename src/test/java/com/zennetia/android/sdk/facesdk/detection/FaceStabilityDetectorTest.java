/*
 * Builds FaceStabilityDetector as the capture activity would and feeds it synthetic frames. Each
 * test then checks the status codes appended to the capture result's comma-separated log, the text
 * in faceMessageTv, and the flags the detector sets on the activity. scene draws the face photo at
 * a given scale and offset on a grey 480x640 canvas, and frame turns that scene a quarter turn and
 * encodes it as NV21 with rotation 3. Several checks act only after three frames in a row, so
 * tests feed frames in runs of three on a fresh detector.
 */
package com.zennetia.android.sdk.facesdk.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.renderscript.RenderScript;
import android.view.Surface;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.FaceDetector;
import com.zennetia.android.sdk.facesdk.R;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;
import com.zennetia.android.sdk.scanid.detection.ShadowRenderScriptData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

/**
 * The face engine behind the licence: the detector built as FaceCaptureActivity builds it, fed
 * front-camera frames (landscape NV21, a quarter turn from upright) made from a photo of a face.
 * The activity is the one the licence check refused, as every key here is unsigned; it is given
 * the RenderScript that capture would create, so the exposure and sharpness checks run (their data
 * held in Java by ShadowRenderScriptData).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowRenderScriptData.ShadowAllocation.class, ShadowRenderScriptData.ShadowYuvToRgb.class,
        ShadowRenderScriptData.ShadowConvolve3x3.class})
public class FaceStabilityDetectorTest {

    // Eye centres in the unscaled face photo's pixel coordinates, used to place the smudges that
    // close the eyes; they only fit face.jpg.
    private static final int[][] EYES = {{71, 81}, {117, 84}};

    /** The capture screen, its camera's exposure compensation kept here. */
    public static class Capture extends FaceCaptureActivity {
        /**
         * Last level passed to setExposureCompensation; the override does not call super, so no
         * camera is reached and the exposure test can read the value.
         */
        int exposure;

        @Override
        public void setExposureCompensation(int level) {
            exposure = level;
        }
    }

    private Capture activity;
    private Bitmap face;
    private int frameId;

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent().putExtra("SETTINGS", new FaceSDKSettings()).putExtra("CLASS_REFERENCE", getClass().getName());
        // Only create runs, so the activity is never started or resumed.
        activity = Robolectric.buildActivity(Capture.class, intent).create().get();
        activity.renderScript = RenderScript.create(activity);
        // EYES and the mouth rectangle in scene are given in this photo's pixel coordinates.
        face = BitmapFactory.decodeStream(getClass().getResourceAsStream("/com/zennetia/android/sdk/facesdk/face.jpg"));
    }

    private FaceStabilityDetector detector(boolean blink, boolean smile) {
        FaceDetector faces = new FaceDetector.Builder(activity)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();
        // blink and smile choose the step that follows capture: the blink tests pass true for the
        // first, and the smile test passes true for the last.
        return new FaceStabilityDetector(activity, faces, blink, false, Surface.ROTATION_0, true, true, 2, 1, smile);
    }

    @Test
    public void aFaceOfTheRightSizeWithOpenEyesIsCapturedAndSaved() throws Exception {
        FaceStabilityDetector detector = detector(true, false);
        // Scale 2.4 gives a 480x576 face at (0,60), filling the scene's width with 4 rows spare at
        // the bottom; three such frames each log status 11 and the face is captured.
        for (int i = 0; i < 3; i++) {
            detector.receiveFrame(frame(2.4f, 0, 60, false, false));
        }

        assertTrue(activity.faceCaptured);
        // The log's last 8 characters hold the three statuses 11,11,11.
        assertEquals("11,11,11", activity.captureResult.getLog().substring(activity.captureResult.getLog().length() - 8));
        File saved = new File(activity.captureResult.getFaceImagePath());
        assertEquals(new File(activity.getFilesDir(), "facesdk_images"), saved.getParentFile());
        Bitmap photo = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertNotNull(photo);
        // The frames were landscape, so a saved image taller than it is wide means the capture was
        // turned back upright.
        assertTrue(photo.getHeight() > photo.getWidth());
        // Blink is on, so after capture the screen asks for a blink.
        assertEquals("Blink your eyes", message());
    }

    @Test
    public void noFaceAFaceTooFarOrTooCloseAndClosedEyesEachGiveTheirStatus() {
        FaceStabilityDetector detector = detector(true, false);
        detector.receiveFrame(frame(0, 0, 0, false, false));
        detector.receiveFrame(frame(0, 0, 0, false, false));
        detector.receiveFrame(frame(0, 0, 0, false, false));
        // Status 0 means no face was found.
        assertEquals("0", lastStatus());
        assertEquals("Face not visible", message());

        // Scale 1.2 gives a 240x288 face at (100,150), which logs status 2.
        detector.receiveFrame(frame(1.2f, 100, 150, false, false));
        assertEquals("2", lastStatus());
        assertEquals("Face too far", message());

        // Scale 4.3 gives an 860x1032 face spread from -165 to 695 across and -110 to 922 down, so
        // only its middle fits the 480x640 scene; this logs status 3.
        detector.receiveFrame(frame(4.3f, -165, -110, false, false));
        assertEquals("3", lastStatus());
        assertEquals("Face too close", message());

        // Smudged eyes at the good size and place log status 1, and no capture follows.
        detector.receiveFrame(frame(2.4f, 0, 60, true, false));
        assertEquals("1", lastStatus());
        assertEquals("Keep eyes open", message());
        assertFalse(activity.faceCaptured);
    }

    @Test
    public void aFaceOffCentreIsToldWhichWayToMove() {
        FaceStabilityDetector detector = detector(true, false);
        // Each frame moves the good-size face on one axis away from the centred (0,60): x -80 logs
        // 4, x 110 logs 5, y 0 logs 6 and y 160 logs 7.
        detector.receiveFrame(frame(2.4f, -80, 60, false, false));
        assertEquals("4", lastStatus());
        detector.receiveFrame(frame(2.4f, 110, 60, false, false));
        assertEquals("5", lastStatus());
        detector.receiveFrame(frame(2.4f, 0, 0, false, false));
        assertEquals("6", lastStatus());
        detector.receiveFrame(frame(2.4f, 0, 160, false, false));
        assertEquals("7", lastStatus());
        assertFalse(activity.faceCaptured);
    }

    @Test
    public void aDarkOrBrightFaceGivesItsExposureStatusAndThreeInARowMoveTheExposure() {
        FaceStabilityDetector detector = detector(true, false);
        Bitmap dark = scene(2.4f, 0, 60, false, false);
        // A black overlay with alpha c0 darkens the whole scene while the face stays detectable;
        // three dark frames log 9 and set the exposure level to 2.
        new Canvas(dark).drawColor(0xc0000000);
        for (int i = 0; i < 3; i++) {
            detector.receiveFrame(frame(dark));
        }
        assertTrue(activity.captureResult.getLog().endsWith("9,9,9"));
        assertEquals(2, activity.exposure);

        Bitmap bright = scene(2.4f, 0, 60, false, false);
        // A matching white overlay logs 8 three times, and the exposure level ends at 0.
        new Canvas(bright).drawColor(0xc0ffffff);
        for (int i = 0; i < 3; i++) {
            detector.receiveFrame(frame(bright));
        }
        assertTrue(activity.captureResult.getLog().endsWith("8,8,8"));
        assertEquals(0, activity.exposure);
        assertFalse(activity.faceCaptured);
    }

    @Test
    public void aBlurredFaceIsToldAfterThreeFrames() {
        FaceStabilityDetector detector = detector(true, false);
        // Shrinking to 120x160 and scaling back to 480x640 keeps the face's size and place but
        // drops fine detail, so the size and centring checks pass and three frames end in status
        // 10.
        Bitmap blurred = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(scene(2.4f, 0, 60, false, false), 120, 160, true), 480, 640, true);
        for (int i = 0; i < 3; i++) {
            detector.receiveFrame(frame(blurred));
        }
        assertEquals("10", lastStatus());
        assertEquals("Face not clear", message());
        assertFalse(activity.faceCaptured);
    }

    @Test
    public void theBlinkStepReportsABlinkWhenTheEyesCloseAndOpenAgain() {
        FaceStabilityDetector detector = detector(true, false);
        // Three good frames capture the face first; then comes an open, closed, open sequence, and
        // the blink counts only once the eyes reopen.
        for (int i = 0; i < 3; i++) {
            detector.receiveFrame(frame(2.4f, 0, 60, false, false));
        }
        detector.receiveFrame(frame(2.4f, 0, 60, false, false));
        detector.receiveFrame(frame(2.4f, 0, 60, true, false));
        assertFalse(activity.eyeBlinkDetected);
        detector.receiveFrame(frame(2.4f, 0, 60, false, false));

        assertTrue(activity.eyeBlinkDetected);
        assertTrue(activity.captureResult.isEyeBlinkDetected());
        // The tail reads 12 for open eyes, 13 for closed, 12 again and 14 once the blink is found,
        // so four statuses are logged for the three frames after capture.
        assertTrue(activity.captureResult.getLog().endsWith("12,13,12,14"));
    }

    @Test
    public void theSmileStepWaitsForASmile() {
        FaceStabilityDetector detector = detector(false, true);
        for (int i = 0; i < 3; i++) {
            detector.receiveFrame(frame(2.4f, 0, 60, false, false));
        }
        assertEquals("Smile please", message());
        // After capture, a frame with the mouth smudged logs 15, and the next frame with the mouth
        // visible logs 16 and sets smile detected.
        detector.receiveFrame(frame(2.4f, 0, 60, false, true));
        assertEquals("15", lastStatus());
        detector.receiveFrame(frame(2.4f, 0, 60, false, false));

        assertEquals("16", lastStatus());
        assertTrue(activity.captureResult.isSmileDetected());
    }

    // Returns the text after the last comma, which is the newest status; a log with no comma is
    // returned whole, because lastIndexOf gives -1.
    private String lastStatus() {
        String log = activity.captureResult.getLog();
        return log.substring(log.lastIndexOf(',') + 1);
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.faceMessageTv)).getText().toString();
    }

    /**
     * The face photo scaled and placed on an upright 480x640 grey scene (scale 0: no face), its
     * eyes or mouth smudged if asked, turned into the front camera's landscape NV21 frame.
     */
    private Frame frame(float scale, int x, int y, boolean eyesClosed, boolean mouthHidden) {
        return frame(scene(scale, x, y, eyesClosed, mouthHidden));
    }

    private Bitmap scene(float scale, int x, int y, boolean eyesClosed, boolean mouthHidden) {
        Bitmap scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.GRAY);
        if (scale > 0) {
            // The copy is mutable, so smudge can draw on it without altering the shared face
            // bitmap used by later frames.
            Bitmap shown = face.copy(Bitmap.Config.ARGB_8888, true);
            if (eyesClosed) {
                for (int[] eye : EYES) {
                    smudge(shown, new Rect(eye[0] - 12, eye[1] - 8, eye[0] + 12, eye[1] + 8));
                }
            }
            if (mouthHidden) {
                smudge(shown, new Rect(60, 108, 126, 150));
            }
            // The cast truncates the size: scale 1.2 gives 240x288, and 4.3 gives 860x1032.
            canvas.drawBitmap(Bitmap.createScaledBitmap(shown, (int) (200 * scale), (int) (240 * scale), true), x, y, null);
        }
        return scene;
    }

    private Frame frame(Bitmap scene) {
        Matrix quarterTurn = new Matrix();
        quarterTurn.postRotate(90);
        // Rotating the upright 480x640 scene by 90 degrees gives a 640x480 landscape bitmap, like
        // a camera sensor image.
        Bitmap landscape = Bitmap.createBitmap(scene, 0, 0, 480, 640, quarterTurn, true);
        return new Frame.Builder()
                .setImageData(ByteBuffer.wrap(nv21(landscape)), landscape.getWidth(), landscape.getHeight(), ImageFormat.NV21)
                .setRotation(3)
                .setId(frameId++)
                .build();
    }

    /** Blurs the region away: its colours averaged down to 2x2 and stretched back. */
    private static void smudge(Bitmap bitmap, Rect region) {
        // The region is copied out first because the blurred result is drawn back over the same
        // pixels; the region must lie inside the bitmap or createBitmap throws.
        Bitmap patch = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
        new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(patch, 2, 2, true),
                region.width(), region.height(), true), region.left, region.top, null);
    }

    // Converts ARGB to NV21: a full-size Y plane followed by one interleaved V,U pair per 2x2
    // block, taken from the block's top-left pixel, so width and height must be even, as 640 and
    // 480 are.
    private static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int p = argb[j * w + i];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // BT.601 integer luma in the 16 to 235 range; for mid grey 128,128,128:
                // 220*128+128 = 28288, shifted right by 8 gives 110, plus 16 gives 126.
                yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0) {
                    // The chroma plane starts at w*h, and each chroma row is w bytes; with i even,
                    // the pair for column i sits at offsets i and i+1 of row j/2.
                    int uv = w * h + (j / 2) * w + i;
                    // NV21 puts V (Cr) first and U (Cb) second, which is why the red-weighted
                    // formula is written before the blue-weighted one.
                    yuv[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

}
