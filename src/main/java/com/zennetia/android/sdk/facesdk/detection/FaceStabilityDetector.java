/*
 * Checks camera frames one at a time and captures a face image once the face has been well placed
 * and clear for long enough. For each frame, the wrapped FaceDetector finds faces and only the
 * first face is used. That face is checked for size and position as percentages of the frame. When
 * a RenderScript context is available, it is also checked for exposure and sharpness using
 * RenderScript kernels, and then for open eyes. Three passing frames in a row save a rotated,
 * cropped and mirrored JPEG and report it to the capture activity. Later frames then wait for a
 * blink and/or a smile before capture finishes. The counters and flags on this instance carry
 * state from frame to frame, and any failed check resets them.
 */
package com.zennetia.android.sdk.facesdk.detection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.util.SparseArray;

import com.zennetia.android.sdk.facesdk.CountScript;
import com.zennetia.android.sdk.facesdk.ExposureScript;
import com.zennetia.android.sdk.facesdk.SumScript;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.Utility;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FaceStabilityDetector extends Detector<Face> {
    private static final String TAG = FaceStabilityDetector.class.getSimpleName();

    /**
     * Lock held for all of receiveFrame, so frames delivered on different threads are handled one
     * after another and never overlap on the shared counters.
     */
    private final Object frameLock;

    private FaceCaptureActivity captureActivity;
    private boolean blinkRequired;
    private boolean smileRequired;
    private FaceDetector faceDetector;
    private boolean backCamera;
    /**
     * Each landmark type maps to its last seen position, stored as a fraction of the face box's
     * width and height. Entries are kept across frames and faces, so a landmark missing from the
     * current frame can still be estimated.
     */
    private Map<Integer, PointF> landmarkOffsets = new HashMap<>();
    /**
     * Counts passing frames in a row before capture. Every failed placement, exposure, clarity or
     * eye check sets it back to 0, and it must reach 3.
     */
    private int stableFrameCount;
    /**
     * Set once the face image has been saved. After that, receiveFrame skips all placement and
     * quality checks and only runs the blink or smile step.
     */
    private boolean faceCaptured;
    private boolean processing;
    /**
     * Counts every frame received, including frames skipped while busy or paused. It is used only
     * to hold back the "Face not visible" message for the first two frames.
     */
    private int frameCounter;
    private String faceImagePath;

    /**
     * Taken from the capture activity and may be null. When it is null, the exposure and sharpness
     * checks are skipped and convertToBitmap uses the JPEG fallback.
     */
    private RenderScript renderScript;

    /**
     * Picks the sharpness threshold: 1 gives 1000, 2 gives 1500 and 3 gives 2000. Any other value
     * keeps the current varianceThreshold.
     */
    int clarityLevel;
    /**
     * Used as messageIndex - 1 to index Utility.EYE_BLINK_MESSAGES, so it must be at least 1
     * whenever a blink is required.
     */
    int messageIndex;
    /**
     * Last computed open state of this eye. It starts as true, so a frame with an uncomputed
     * probability counts as open until a real value arrives.
     */
    private boolean leftEyeOpen;
    /**
     * Not set in the constructor, so it starts at the int default of 0 (eyes open) until a frame
     * with no face, or an uncomputed eye probability, moves it to -1.
     */
    private int blinkState;
    private boolean rightEyeOpen;
    /**
     * Once true, every later frame is skipped with status 17. It is set when the whole capture
     * sequence ends, or when a captured face needs neither a blink nor a smile.
     */
    private boolean captureDone;
    /**
     * Number of blink or smile steps needed in mode 2. With 2, one blink and one smile are needed,
     * in either order.
     */
    private int requiredPassCount;

    /*
        mode: 2 - both blink and smile are required, alternating between them
              0 - otherwise
     */
    private int mode;
    /**
     * Counts blink and smile steps completed in mode 2, despite its name. Each completed step adds
     * 1, and capture finishes when it reaches requiredPassCount.
     */
    private int blinkPassCount;

    /**
     * messageIndex must be 1 or more if a blink may be asked for. backCamera is a boxed Boolean
     * and is unboxed when stored, so passing null throws a NullPointerException.
     */
    public FaceStabilityDetector(final FaceCaptureActivity captureActivity,
                                 FaceDetector detector,
                                 boolean blinkRequired,
                                 Boolean backCamera,
                                 int screenOrientation,
                                 boolean exposureCheckEnabled,
                                 boolean sharpnessCheckEnabled,
                                 int clarityLevel,
                                 int messageIndex,
                                 boolean smileRequired) {
        requiredPassCount = 2;
        mode = 0;
        frameLock = new Object();
        lastLeftPercent = -100d;
        unclearCount = 0;
        brightExposureCount = 0;
        darkExposureCount = 0;
        this.blinkRequired = blinkRequired;
        this.smileRequired = smileRequired;
        // When both a blink and a smile are asked for, only one is active at a time. A coin flip
        // picks the first: if nextBoolean is false, smileRequired becomes true and blinkRequired
        // stays false. Each completed step then switches to the other.
        if (blinkRequired && smileRequired) {
            mode = 2;
            Random r = new Random();
            this.smileRequired = false;
            this.blinkRequired = r.nextBoolean();
            if (!this.blinkRequired) {
                this.smileRequired = true;
            }
        }

        this.leftEyeOpen = true;
        this.rightEyeOpen = true;
        this.captureActivity = captureActivity;
        this.faceDetector = detector;
        this.backCamera = backCamera;
        mScreenOrientation = screenOrientation;


        Log.d(TAG, "FRSFaceDetector: mScreenOrientation: " + mScreenOrientation);

        this.exposureCheckEnabled = exposureCheckEnabled;
        this.sharpnessCheckEnabled = sharpnessCheckEnabled;
        this.clarityLevel = clarityLevel;

        // Read once here, so a RenderScript context the activity creates later is not picked up by
        // this instance.
        renderScript = captureActivity.renderScript;

        frameIndex = 0;
        lastFrame = null;
        lastFace = null;
        exposureAdjusting = false;
        exposureLevel = 0;

        this.messageIndex = messageIndex;
    }

    private double lastLeftPercent;
    private int unclearCount;
    private int brightExposureCount;
    private int darkExposureCount;
    boolean exposureCheckEnabled;
    boolean sharpnessCheckEnabled;
    private int mScreenOrientation;
    private int frameIndex;
    private Frame lastFrame;
    private Face lastFace;
    private boolean exposureAdjusting;
    private boolean brightAdjust;
    private boolean darkAdjust;
    /**
     * Exposure compensation sent to the activity. It starts at 0 and moves in steps of 2, for
     * example 0 to -2 to -4 after repeated bright results.
     */
    private int exposureLevel;
    /**
     * Starts at 1500 and is overwritten from clarityLevel on each sharpness check. The check
     * passes when the count from CountScript is at least this value.
     */
    float varianceThreshold = 1500;



    /**
     * Frames are handled in receiveFrame, which calls the wrapped FaceDetector itself; this
     * override returns null instead of a face array.
     */
    @Override
    public SparseArray<Face> detect(Frame frame) {
        return null;
    }

    @Override
    public void receiveFrame(Frame frame) {
        synchronized (frameLock) {
            frameCounter++;

            Log.d(TAG, "IsProcessing: " + processing);
            // A frame is dropped with status 17 while another frame is still running, after
            // capture has ended, or while the activity has paused detection. frameCounter has
            // already been increased.
            if (processing || captureDone || captureActivity.detectionPaused) {
                captureActivity.updateStatus(17);
            } else {
                // processing is cleared when this frame's work ends, also when it throws, so the
                // next frame is taken.
                processing = true;
                try {
                int frameId = frame.getMetadata().getId();


                Log.d(TAG, "back camera is " + backCamera);
                SparseArray<Face> faces = faceDetector.detect(frame);
                Log.d(TAG, String.valueOf(faces.size()) + ", Preview Size: " + frame.getMetadata().getWidth() + " X " + frame.getMetadata().getHeight());
                if (faces.size() > 0) {
                    Log.d(TAG, String.valueOf(faces.size()));

                    // Only the face at the first key is used. Any other faces in the frame are
                    // ignored and cleared at the end.
                    int faceKey = faces.keyAt(0);
                    Face face = faces.get(faceKey);

                    int faceId = face.getId();
                    Log.d(TAG, faceKey + " - FaceID: " + faceId);

                    // Offsets are recorded before the estimates below, so landmarks found in this
                    // frame update the map first. Only landmarks missing from this frame fall back
                    // to older offsets.
                    recordLandmarkOffsets(face);

                    PointF leftEyePoint = estimateLandmarkPosition(face, Landmark.LEFT_EYE);
                    PointF rightEyePoint = estimateLandmarkPosition(face, Landmark.RIGHT_EYE);
                    findLandmarkPosition(face, Landmark.LEFT_EYE);
                    findLandmarkPosition(face, Landmark.RIGHT_EYE);
                    findLandmarkPosition(face, Landmark.NOSE_BASE);
                    findLandmarkPosition(face, Landmark.BOTTOM_MOUTH);

                    float leftEyeOpenProbability = face.getIsLeftEyeOpenProbability();
                    // If the detector gives no probability, the eye keeps its last known state and
                    // blinkState returns to -1. A blink then has to start again from eyes open.
                    boolean isLeftOpen = leftEyeOpen;
                    if (leftEyeOpenProbability == Face.UNCOMPUTED_PROBABILITY) {
                        blinkState = -1;
                    } else {
                        isLeftOpen = leftEyeOpenProbability > 0.5f;
                        leftEyeOpen = isLeftOpen;
                    }

                    float rightEyeOpenProbability = face.getIsRightEyeOpenProbability();
                    boolean isRightOpen = rightEyeOpen;
                    if (rightEyeOpenProbability == Face.UNCOMPUTED_PROBABILITY) {
                        blinkState = -1;
                    } else {
                        isRightOpen = rightEyeOpenProbability > 0.5f;
                        rightEyeOpen = isRightOpen;
                    }

                    float smileProbability = face.getIsSmilingProbability();
                    Log.d(TAG, "smile: " + smileProbability);

                    Log.d(TAG, "isLeftOpen: " + isLeftOpen + " : " + leftEyeOpenProbability + ", isRightOpen: " + isRightOpen + " : " + rightEyeOpenProbability);

                    if (!faceCaptured) {

                        // Both eye positions come from estimateLandmarkPosition, so they are null
                        // only if the eye is missing now and was never seen before. That case is
                        // treated like closed eyes.
                        if (leftEyePoint != null && rightEyePoint != null) {
                            int imageWidth = frame.getMetadata().getWidth();
                            int imageHeight = frame.getMetadata().getHeight();

                            Log.d(TAG, "W:" + imageWidth + ", H: " + imageHeight + ", W: " + face.getWidth() + ", H: " + face.getHeight() + ", X: " + face.getPosition().x + ", Y: " + face.getPosition().y +
                                    ", LX: " + leftEyePoint.x + ", Ly: " + leftEyePoint.y);

                            // Example: a 480-pixel-wide frame with a 200-pixel face gives
                            // facePercent 41.7, inside the 27 to 58 range. A left eye at x = 150
                            // gives leftEyePercent 31.25, below the 58 limit.
                            double facePercent = face.getWidth() / (float) imageWidth * 100;
                            double leftEyePercent = leftEyePoint.x / (float) imageWidth * 100;
                            double rightEyePercent = rightEyePoint.x / (float) imageWidth * 100;
                            double leftEyeYPercent = leftEyePoint.y / (float) imageHeight * 100;


                            Log.d(TAG, String.valueOf(facePercent));
                            Log.d(TAG, String.valueOf(leftEyePercent));
                            Log.d(TAG, String.valueOf(rightEyePercent));
                            Log.d(TAG, String.valueOf(leftEyeYPercent));

                            // The checks run in order and only the first failing one reports its
                            // message. Each failure clears stableFrameCount and unclearCount, so
                            // the three passing frames must be in a row.
                            if (facePercent < 27) {
                                stableFrameCount = 0;
                                unclearCount = 0;
                                captureActivity.showMessage("Face too far");
                                captureActivity.updateStatus(2);
                            } else if (facePercent > 58) {
                                stableFrameCount = 0;
                                unclearCount = 0;
                                captureActivity.showMessage("Face too close");
                                captureActivity.updateStatus(3);
                            } else if (rightEyePercent < 18 || face.getPosition().x <= 0) {
                                stableFrameCount = 0;
                                unclearCount = 0;
                                captureActivity.showMessage("Face close to right side");
                                captureActivity.updateStatus(4);
                            } else if (leftEyePercent > 58 || face.getPosition().x + face.getWidth() >= imageWidth) {
                                stableFrameCount = 0;
                                unclearCount = 0;
                                captureActivity.showMessage("Face close to left side");
                                captureActivity.updateStatus(5);
                            } else if (leftEyeYPercent < 48 || face.getPosition().y <= 0) {
                                stableFrameCount = 0;
                                unclearCount = 0;
                                captureActivity.showMessage("Face close to top");
                                captureActivity.updateStatus(6);
                            } else if (leftEyeYPercent > 80 || face.getPosition().y + face.getHeight() >= imageHeight) {
                                stableFrameCount = 0;
                                unclearCount = 0;
                                captureActivity.showMessage("Face close to bottom");
                                captureActivity.updateStatus(7);
                            } else {
                                boolean isExposureOk = true;
                                boolean isClarityOk = true;
                                Bitmap faceBitmap = null;

                                if (exposureCheckEnabled && renderScript != null) {
                                    long startTime = System.currentTimeMillis();

                                    // The crop is made once and shared with the sharpness check
                                    // below, which only crops again if the exposure check did not
                                    // run.
                                    faceBitmap = cropFaceBitmap(frame, face);

                                    // Quarter 1 is the right half of the face crop and quarter 2
                                    // is the left half. Each half is measured on its own, so one
                                    // badly lit side is enough to fail.
                                    Bitmap b1 = cropQuarter(faceBitmap, 1);
                                    Bitmap b2 = cropQuarter(faceBitmap, 2);

                                    float[] value1 = computeExposure(b1);
                                    float[] value2 = computeExposure(b2);

                                    Log.d(TAG, "exposure: 1: " + value1[0] + ", o: " + value1[1] + ", t: " + (System.currentTimeMillis() - startTime));
                                    Log.d(TAG, "exposure: 2: " + value2[0] + ", o: " + value2[1] + ", t: " + (System.currentTimeMillis() - startTime));


                                    // The bright check uses the first value returned by
                                    // computeExposure and comes first. A frame that is both bright
                                    // and dark counts only as bright, and darkExposureCount is not
                                    // increased.
                                    if (value1[0] >= 0.3 || value2[0] >= 0.3) {
                                        captureActivity.updateStatus(8);
                                        stableFrameCount = 0;
                                        unclearCount = 0;
                                        brightExposureCount++;

                                        // Three bright results, not necessarily in a row, trigger
                                        // one compensation step. A fully passing frame resets both
                                        // counters, and so does each adjustment.
                                        if (brightExposureCount >= 3) {
                                            brightExposureCount = 0;
                                            darkExposureCount = 0;
                                            exposureAdjusting = true;
                                            brightAdjust = true;
                                            darkAdjust = false;
                                            // A bright result lowers exposureLevel and a dark
                                            // result raises it. No bound is put here on how far
                                            // exposureLevel can go.
                                            exposureLevel -= 2;
                                            captureActivity.setExposureCompensation(exposureLevel);
                                        }

                                        isExposureOk = false;
                                    } else if (value1[1] >= 0.45 || value2[1] >= 0.45) {
                                        captureActivity.updateStatus(9);
                                        stableFrameCount = 0;
                                        unclearCount = 0;
                                        darkExposureCount++;

                                        if (darkExposureCount >= 3) {
                                            brightExposureCount = 0;
                                            darkExposureCount = 0;
                                            exposureAdjusting = true;
                                            brightAdjust = false;
                                            darkAdjust = true;
                                            exposureLevel += 2;
                                            captureActivity.setExposureCompensation(exposureLevel);
                                        }

                                        isExposureOk = false;
                                    }

                                }

                                if (sharpnessCheckEnabled && renderScript != null) {
                                    long startTime = System.currentTimeMillis();

                                    if (faceBitmap == null) {
                                        faceBitmap = cropFaceBitmap(frame, face);
                                    }
                                    Log.d(TAG, "cropFace: c: " + (System.currentTimeMillis() - startTime));

                                    // Laplacian edge filter; a weak edge response means a blurred face
                                    float[] laplacianKernel = {-1, -1, -1, -1, 8, -1, -1, -1, -1};
                                    // The convolution writes into a new bitmap with the crop's
                                    // size and config, because the input allocation is still being
                                    // read.
                                    Bitmap newImg = Bitmap.createBitmap(faceBitmap.getWidth(), faceBitmap.getHeight(), faceBitmap.getConfig());

                                    Allocation oldAllo = Allocation.createFromBitmap(renderScript, faceBitmap);
                                    Allocation newAllo = Allocation.createFromBitmap(renderScript, newImg);

                                    ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
                                    convolution.setInput(oldAllo);
                                    convolution.setCoefficients(laplacianKernel);
                                    convolution.forEach(newAllo);
                                    newAllo.copyTo(newImg);
                                    convolution.destroy();
                                    Log.d(TAG, "cropFace: l: " + (System.currentTimeMillis() - startTime));

                                    Allocation vrFrameBufferAllocation = Allocation.createFromBitmap(renderScript, newImg, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SHARED);

                                    // SumScript reduces the filtered image to one int. That int is
                                    // passed to CountScript, which reads a second allocation built
                                    // from the same filtered bitmap, and CountScript's single int
                                    // result becomes the variance value.
                                    Allocation vrSumOut = Allocation.createSized(renderScript, Element.I32(renderScript), 1);
                                    int[] sum = new int[1];


                                    SumScript sumScript = new SumScript(renderScript);
                                    sumScript.reset();
                                    sumScript.accumulate(vrFrameBufferAllocation);
                                    sumScript.writeSum(vrSumOut);
                                    vrSumOut.copyTo(sum);
                                    sumScript.destroy();

                                    Log.d(TAG, "cropFace: m: " + (System.currentTimeMillis() - startTime));
                                    Allocation vrFrameBufferAllocationNew = Allocation.createFromBitmap(renderScript, newImg, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SHARED);

                                    Allocation vrCountOut = Allocation.createSized(renderScript, Element.I32(renderScript), 1);
                                    int[] count = new int[1];

                                    CountScript countScript = new CountScript(renderScript);
                                    countScript.reset();
                                    countScript.setSum(sum[0]);
                                    countScript.accumulate(vrFrameBufferAllocationNew);
                                    countScript.writeCount(vrCountOut);
                                    vrCountOut.copyTo(count);
                                    countScript.destroy();

                                    int variance = count[0];

                                    int pixels = faceBitmap.getWidth() * faceBitmap.getHeight();

                                    Log.d(TAG, "cropFace: " + (System.currentTimeMillis() - startTime) + ", variance: " + variance + ", pixels: " + pixels + ", varianceRatio: " + (variance / (float) pixels));

                                    // The threshold is set again on every check, so a change to
                                    // clarityLevel takes effect on the next frame.
                                    if (clarityLevel == 1) {
                                        varianceThreshold = 1000;
                                    } else if (clarityLevel == 2) {
                                        varianceThreshold = 1500;
                                    } else if (clarityLevel == 3) {
                                        varianceThreshold = 2000;
                                    }

                                    if (variance < varianceThreshold) {
                                        stableFrameCount = 0;
                                        unclearCount++;
                                        // "Face not clear" appears only after three unclear frames
                                        // in a row. It does not appear on the frame where exposure
                                        // compensation was just changed, although stableFrameCount
                                        // is still reset.
                                        if (!exposureAdjusting && unclearCount >= 3) {
                                            captureActivity.updateStatus(10);
                                            captureActivity.showMessage("Face not clear");
                                        }


                                        isClarityOk = false;
                                    } else {
                                        unclearCount = 0;
                                        isClarityOk = true;
                                    }
                                }

                                // exposureAdjusting only lasts for the current frame. It is
                                // cleared here, after the clarity message decision that reads it.
                                exposureAdjusting = false;
                                if (!isExposureOk || !isClarityOk) {

                                } else {
                                    Log.d(TAG, "Stable Face Count: " + stableFrameCount);

                                    unclearCount = 0;
                                    darkExposureCount = 0;
                                    brightExposureCount = 0;
                                    // The open-eye flags use the 0.5 cut-off, but this step also
                                    // needs both raw probabilities above 0.7. An eye at 0.6 counts
                                    // as open for blink tracking but still blocks capture.
                                    if (!isLeftOpen || !isRightOpen || leftEyeOpenProbability <= 0.7 || rightEyeOpenProbability <= 0.7) {
                                        captureActivity.updateStatus(1);
                                        stableFrameCount = 0;
                                        captureActivity.showMessage("Keep eyes open");
                                    } else {
                                        stableFrameCount++;

                                        captureActivity.updateStatus(11);
                                        captureActivity.showMessage("Hold still");

                                        // Capture happens on the third passing frame in a row.
                                        // Frames 1 and 2 only show "Hold still" with status 11.
                                        if (stableFrameCount >= 3) {
                                            Log.d(TAG, faceId + " - Stable face found: " + face.getEulerY() + " : " + face.getEulerZ() + ", X: " + face.getPosition().x + ", Y: " + face.getPosition().y + ", W: " + face.getWidth() + ", H: " + face.getHeight());
                                            Log.d(TAG, "Stable face Eyes L: " + face.getIsLeftEyeOpenProbability() + ", R: " + face.getIsRightEyeOpenProbability() + ", Frame: " + frameId);
                                            faceCaptured = true;
                                            if (captureActivity.notifyOnFaceCapture) {
                                                captureActivity.runOnUiThread(new FaceCaptureActivity.CaptureVibration(captureActivity));
                                            }
                                            // The file is written before the capture result is
                                            // filled in, so setFaceImagePath receives the path
                                            // returned by saveFace.
                                            faceImagePath = saveFace(frame, face);
                                            captureActivity.setCaptureActive(false);

                                            captureActivity.captureResult.setFaceDetected(true);
                                            captureActivity.captureResult.setFaceImagePath(faceImagePath);
                                            captureActivity.faceCaptured = true;


                                            // After capture, a blink takes priority over a smile.
                                            // If neither is needed, capture finishes right away
                                            // and later frames are skipped because captureDone is
                                            // set.
                                            if (blinkRequired) {
                                                captureActivity.showMessage(Utility.EYE_BLINK_MESSAGES[messageIndex - 1]);
                                            } else if (!smileRequired) {
                                                captureDone = true;
                                                captureActivity.captureCompleted = true;
                                                captureActivity.finishCapture();
                                            } else {
                                                captureActivity.showMessage("Smile please");
                                            }
                                        }
                                    }
                                }
                            }

                            lastLeftPercent = leftEyePercent;
                        } else {
                            captureActivity.updateStatus(1);
                            stableFrameCount = 0;
                            captureActivity.showMessage("Keep eyes open");
                        }

                    } else if (blinkRequired) {
                        // blinkState: -1 waiting for open eyes, 0 eyes open, 1 eyes closed, 2 blink detected

                        if (blinkState != 2) {
                            captureActivity.showMessage(Utility.EYE_BLINK_MESSAGES[messageIndex - 1]);
                        }

                        // Example blink: eyes open moves -1 to 0, both eyes closed moves 0 to 1,
                        // and both open again moves 1 to 2. Closing just one eye keeps state 0. In
                        // state 1, a frame with only one eye open reports status 1 and stays in
                        // state 1.
                        if (blinkState == -1) {
                            if (isLeftOpen && isRightOpen) {
                                blinkState = 0;
                                captureActivity.updateStatus(12);
                            } else {
                                captureActivity.updateStatus(13);
                            }
                        } else if (blinkState == 0) {
                            if (!isLeftOpen && !isRightOpen) {
                                blinkState = 1;
                                captureActivity.updateStatus(13);
                            } else {
                                captureActivity.updateStatus(12);
                            }
                        } else if (blinkState == 1) {
                            if (isLeftOpen && isRightOpen) {
                                captureActivity.updateStatus(12);

                                captureActivity.updateStatus(14);

                                Log.d(TAG, "Detected eye blink " + " | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
                                blinkState = 2;

                                captureActivity.captureResult.setEyeBlinkDetected(true);
                                captureActivity.eyeBlinkDetected = true;
                                //One capture finishes
                                if (mode == 2) {
                                    // In mode 2 a finished blink hands over to the smile step.
                                    // With requiredPassCount 2, a blink done first leaves the
                                    // count at 1, and the smile that follows brings it to 2 and
                                    // finishes.
                                    blinkPassCount++;
                                    smileRequired = true;
                                    blinkRequired = false;

                                    if (blinkPassCount >= requiredPassCount) {
                                        captureDone = true;
                                        captureActivity.finishCapture();
                                        captureActivity.captureCompleted = true;
                                    }
                                } else {
                                    captureDone = true;
                                    captureActivity.finishCapture();
                                    captureActivity.captureCompleted = true;
                                }
                            } else {
                                captureActivity.updateStatus(1);
                            }
                        }

                    } else if (!smileRequired) {
                        // Reached only after the face is captured, when neither step is active. It
                        // marks the capture done without calling finishCapture.
                        captureDone = true;
                    } else {
                        captureActivity.showMessage("Smile please");

                        // A smile probability of 0.2 or more passes in one frame, so no run of
                        // frames is needed. An uncomputed probability never reaches this
                        // threshold.
                        if (smileProbability >= 0.2) {
                            captureActivity.captureResult.setSmileDetected(true);
                            captureActivity.smileDetected = true;
                            captureActivity.updateStatus(16);

                            //One capture finishes
                            if (mode == 2) {
                                blinkPassCount++;
                                smileRequired = false;
                                blinkRequired = true;

                                if (blinkPassCount >= requiredPassCount) {
                                    captureDone = true;
                                    captureActivity.finishCapture();
                                    captureActivity.captureCompleted = true;
                                }
                            } else {
                                captureDone = true;
                                captureActivity.finishCapture();
                                captureActivity.captureCompleted = true;
                            }

                        } else {
                            captureActivity.updateStatus(15);
                        }
                    }

                    faces.remove(faceKey);
                } else {
                    captureActivity.updateStatus(0);
                    // Losing the face restarts both the stability count and the blink tracking. A
                    // blink must then begin again from open eyes.
                    blinkState = -1;
                    stableFrameCount = 0;

                    // The "Face not visible" message is held back for the first two frames, and is
                    // not shown after capture.
                    if (!faceCaptured && frameCounter > 2) {
                        captureActivity.showMessage("Face not visible");
                    }
                }

                faces.clear();
                } finally {
                    processing = false;
                }

            }
        }
    }

    /**
     * Converts the whole frame, rotates it, crops around the face with ratios chosen from where
     * the left eye sits in the face box, mirrors the crop and writes it as a JPEG. The left eye
     * must be found or estimable, because its position is read without a null check.
     */
    private String saveFace(final Frame frame, Face face) {
        Bitmap cropFace = convertToBitmap(frame);

        // Rotation is 90 degrees for screen orientation 0 with the back camera, or orientation 2
        // with the front camera. Every other combination uses -90 degrees.
        int rotateDegree = (mScreenOrientation == 0 && backCamera) || (mScreenOrientation == 2 && !backCamera) ? 90 : -90;
        PointF eyeStart = estimateLandmarkPosition(face, Landmark.LEFT_EYE);
        // The ratio is distance from the top of the face to the eye, divided by distance from the
        // eye to the bottom. Example: top y = 100, height 200, eye y = 160 gives 60 / 140 = 0.43,
        // which is below 0.8, so the wider crop is used.
        float eyeHeightRatio = (eyeStart.y - face.getPosition().y) / (face.getHeight() + face.getPosition().y - eyeStart.y);

        float rw, rh, rx, ry;
        if (eyeHeightRatio < 0.8) {
            rw = 1.3f;
            rh = 1.6f;
            rx = 0.8f;
            ry = 0.7f;
        } else {
            rw = 1.1f;
            rh = 1.2f;
            rx = 1;
            ry = 1;
        }

        Log.d(TAG, "saveFace: W: " + rw + ", H: " + rh + ", X: " + rx + ", Y: " + ry);
        cropFace = cropRotatedFace(rotateDegree, cropFace, face, rw, rh, rx, ry);

        Matrix matrix = new Matrix();
        // A scale of -1 on x flips the crop from left to right before it is saved.
        matrix.preScale(-1.0f, 1.0f);
        Bitmap mirroredImage = Bitmap.createBitmap(cropFace, 0, 0, cropFace.getWidth(), cropFace.getHeight(), matrix, true);

        String dirPath = captureActivity.getApplicationContext().getFilesDir().getAbsolutePath();
        File imagesDir = new File(dirPath + "/facesdk_images");
        imagesDir.mkdirs();
        // The name uses a random number from 0 to 9999. If a file with that name already exists,
        // it is deleted and replaced.
        String fileName = "Image-" + new Random().nextInt(10000) + ".jpg";
        File image = new File(imagesDir, fileName);
        Log.d(TAG, image + "");
        if (image.exists()) {
            image.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(image);
            mirroredImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is returned even if compressing or writing threw an exception, because that
        // exception is only printed.
        return image.getAbsolutePath();
    }

    /**
     * Rotates the whole bitmap first, then crops using the face position and size as given,
     * applied to the rotated image. The four factors scale the crop's start point and size.
     */
    private static Bitmap cropRotatedFace(int rotate, Bitmap bitmap, Face face, float rw, float rh, float rx, float ry) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int cropLeft = (int) face.getPosition().x;
        int cropTop = (int) face.getPosition().y;
        int imgWidth = (int) face.getWidth();
        int imgHeight = (int) face.getHeight();

        // All four factors different from 1 scale both position and size. Only rw and rh different
        // from 1 scales just the size. Otherwise the plain face box is used. Example: face at
        // (100, 150) with size 200x220 and factors 1.3, 1.6, 0.8, 0.7 gives left 80, top 105,
        // width 260, height 352.
        if (rw != 1 && rh != 1 && rx != 1 && ry != 1) {
            cropLeft = (int) (face.getPosition().x * rx);
            cropTop = (int) (face.getPosition().y * ry);
            imgWidth = (int) (face.getWidth() * rw);
            imgHeight = (int) (face.getHeight() * rh);
        } else if (rw != 1 && rh != 1) {
            cropLeft = (int) face.getPosition().x;
            cropTop = (int) face.getPosition().y;
            imgWidth = (int) (face.getWidth() * rw);
            imgHeight = (int) (face.getHeight() * rh);
        }

        // Width and height are cut back so the crop ends at the bitmap edge. Example: left 80 and
        // width 260 on a 320-wide bitmap gives 340, which is at least 320, so the width becomes
        // 240.
        return Bitmap.createBitmap(bitmap, cropLeft, cropTop,
                cropLeft + imgWidth >= bitmap.getWidth() ? imgWidth - ((cropLeft + imgWidth) - bitmap.getWidth()) : imgWidth,
                cropTop + imgHeight >= bitmap.getHeight() ? imgHeight - ((cropTop + imgHeight) - bitmap.getHeight()) : imgHeight);
    }

    /**
     * Index 1 returns the right half, 2 the left half, and 3 a centred box. Any other index
     * returns the input unchanged.
     */
    private static Bitmap cropQuarter(Bitmap bitmap, int quarterIndex) {
        switch (quarterIndex) {
            case 1:
                bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight());
                break;
            case 2:
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
                break;
            // Example for width 360: the centre is at 180 and 360 / 1.8 is 200, so the box starts
            // at 180 - 100 = 80 and is 100 wide. Height is computed the same way.
            case 3:
                int cropLeft = bitmap.getWidth() / 2;
                int cropTop = bitmap.getHeight() / 2;
                int imgWidth = (int) (bitmap.getWidth() / 1.8f);
                int imgHeight = (int) (bitmap.getHeight() / 1.8f);

                cropLeft = cropLeft - (imgWidth / 2);
                cropTop = cropTop - (imgHeight / 2);
                imgWidth = imgWidth / 2;
                imgHeight = imgHeight / 2;

                bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop,
                        imgWidth,
                        imgHeight);
                break;
        }

        return bitmap;
    }

    /**
     * Produces the small face image used for the exposure and sharpness checks. It uses the same
     * rotation rule as saveFace, with the plain face box and no ratios.
     */
    private Bitmap cropFaceBitmap(Frame frame, Face face) {
        Bitmap convertedBitmap = convertToBitmap(frame);

        int rotateDegree = (mScreenOrientation == 0 && backCamera) || (mScreenOrientation == 2 && !backCamera) ? 90 : -90;

        Bitmap faceBitmap = cropRotatedFace(rotateDegree, convertedBitmap, face, 1, 1, 1, 1);
        float scaledTimes = 0.5f;

        // Halving each side cuts the pixel count by four before the RenderScript passes. Example:
        // a 200x240 crop becomes 100x120, and integer truncation rounds odd sizes down.
        faceBitmap = Bitmap.createScaledBitmap(faceBitmap, (int) (faceBitmap.getWidth() * scaledTimes), (int) (faceBitmap.getHeight() * scaledTimes), false);

        Log.d(TAG, "cropFace: imgSizez: " + faceBitmap.getWidth() + " x " + faceBitmap.getHeight());

        return faceBitmap;
    }


    /**
     * Uses the detected landmark when it is present. Otherwise it rebuilds the landmark from the
     * stored offset. Example: offset (0.3, 0.4) on a face at (100, 50) sized 200x250 gives (160,
     * 150). It returns null if that landmark type has never been seen.
     */
    private PointF estimateLandmarkPosition(Face face, int landmarkId) {
        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == landmarkId) {
                return landmark.getPosition();
            }
        }

        PointF landmarkOffset = landmarkOffsets.get(landmarkId);
        if (landmarkOffset == null) {
            return null;
        }

        float x = face.getPosition().x + (landmarkOffset.x * face.getWidth());
        float y = face.getPosition().y + (landmarkOffset.y * face.getHeight());
        return new PointF(x, y);
    }

    /**
     * Offsets are fractions of the face box, so they can be reused when the box moves or changes
     * size. A zero face width or height makes them infinite or NaN under float division.
     */
    private void recordLandmarkOffsets(Face face) {
        for (Landmark landmark : face.getLandmarks()) {
            PointF pos = landmark.getPosition();
            float xOffset = (pos.x - face.getPosition().x) / face.getWidth();
            float yOffset = (pos.y - face.getPosition().y) / face.getHeight();
            landmarkOffsets.put(landmark.getType(), new PointF(xOffset, yOffset));
        }
    }

    /**
     * Builds a full-size ARGB bitmap from the frame's byte buffer. The RenderScript path converts
     * YUV to RGBA on the GPU; otherwise the bytes go through a JPEG encode and decode.
     */
    private Bitmap convertToBitmap(Frame frame) {
        int w = frame.getMetadata().getWidth();
        int h = frame.getMetadata().getHeight();

        Bitmap destination = null;

        Log.d(TAG, "Stable Face Frame: " + frame.getMetadata().getId());
        long currentTimeMillis = System.currentTimeMillis();
        if (renderScript != null) {
            byte[] data = frame.getGrayscaleImageData().array();

            ScriptIntrinsicYuvToRGB scriptYUVToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

            // The input allocation is a flat byte array sized to the buffer length. The output is
            // a w by h RGBA grid, which is then copied into a bitmap of the same size.
            Type.Builder yuvType = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
            Allocation aIn = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

            Type.Builder rgbaType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(w).setY(h);
            Allocation aOut = Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT);

            aIn.copyFrom(data);

            scriptYUVToRGB.setInput(aIn);
            scriptYUVToRGB.forEach(aOut);

            destination = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            aOut.copyTo(destination);
            scriptYUVToRGB.destroy();
        } else {
            // This path treats the buffer as NV21 and encodes the whole frame at JPEG quality 100
            // before decoding it back.
            YuvImage yuvImage = new YuvImage(
                    frame.getGrayscaleImageData().array(),
                    ImageFormat.NV21,
                    w,
                    h,
                    null);


            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0,
                    w,
                    h);
            yuvImage.compressToJpeg(rect, 100, jpegStream);
            byte[] rawImage = jpegStream.toByteArray();
            destination = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            try {
                jpegStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "convertToBitmap: " + (System.currentTimeMillis() - currentTimeMillis));

        return destination;
    }

    /**
     * Returns two floats: index 0 is the script's sum output and index 1 is its average output.
     * receiveFrame compares these with 0.3 and 0.45.
     */
    private float[] computeExposure(Bitmap bitmap) {
        float[] result = new float[2];

        Bitmap newImg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        float[] sum = new float[1];
        float[] avg = new float[1];

        ExposureScript exposureScript = new ExposureScript(renderScript);
        Allocation allocIn = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SHARED);
        Allocation allocOut = Allocation.createFromBitmap(renderScript, newImg, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);

        Allocation vrSumOut = Allocation.createSized(renderScript, Element.F32(renderScript), 1);
        Allocation vrAvgOut = Allocation.createSized(renderScript, Element.F32(renderScript), 1);

        // The script is reset, run over every pixel into a scratch bitmap, and then bound to
        // one-element F32 allocations. The two values are copied from those allocations.
        exposureScript.reset();
        exposureScript.forEachRoot(allocIn, allocOut);
        exposureScript.bindSumOutput(vrSumOut);
        exposureScript.bindAvgOutput(vrAvgOut);

        allocOut.copyTo(newImg);
        vrSumOut.copyTo(sum);
        vrAvgOut.copyTo(avg);

        result[0] = sum[0];
        result[1] = avg[0];

        exposureScript.destroy();

        return result;
    }

    /**
     * Same search as estimateLandmarkPosition but with no fallback: it returns null when the
     * landmark is not detected in this frame.
     */
    private static PointF findLandmarkPosition(Face face, int landmarkId) {
        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == landmarkId) {
                return landmark.getPosition();
            }
        }

        return null;
    }

}
