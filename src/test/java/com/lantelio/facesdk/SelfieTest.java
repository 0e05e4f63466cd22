/*
 * Runs the selfie step of the KYC flow under Robolectric. startSelfie stores a member in the login
 * preferences, opens the KYC screen from Home and picks the Selfie product.
 * askCameraAndStartCapture grants the camera and catches the face capture screen's intent. Each
 * test then builds that screen or feeds a result to the receiver the intent carries, and checks
 * the toast, the screen shown and what the KycServer recorded for the session. stopAll tears down
 * the activity, the server and the system property.
 */
package com.lantelio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lantelio.videoidkyc.Screens.find;
import static com.lantelio.videoidkyc.Screens.text;
import static com.lantelio.videoidkyc.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.AlleRo.Activity.Home;
import com.google.gson.JsonObject;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.videoidkyc.ui.init.InitActivity;
import com.lantelio.vikycapi.FlowConstants;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.KycServer;

/**
 * The selfie job: a product whose flow has a VIDEO_CAPTURE node, from Home, against the stand-in
 * KYC server, whose face licence key is not one the licensor signed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieTest {

    private KycServer server;
    /**
     * Kept so stopAll can pause, stop and destroy the InitActivity started in startSelfie.
     */
    private ActivityController<InitActivity> controller;

    @After
    public void stopAll() {
        controller.pause().stop().destroy();
        server.stop();
        // System properties are global to the JVM, so this one is cleared for later tests.
        System.clearProperty("vikyc.server");
    }

    @Test
    public void theFaceSdkRefusesTheServersKeyAndTheSelfieScreenShowsAndRecordsIt() throws Exception {
        InitActivity activity = startSelfie();
        Intent capture = askCameraAndStartCapture(activity);
        // Only create() runs: the capture screen checks its licence during creation and finishes
        // there, leaving a result that refuses the key.
        FaceCaptureActivity face = Robolectric.buildActivity(FaceCaptureActivity.class, capture).create().get();
        assertTrue(face.isFinishing());
        assertFalse(face.captureResult.isValidLicenceKey());

        waitFor(() -> "Invalid face capture licence key.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the selfie instructions show again.
        waitFor(() -> activity.findViewById(R.id.selfieInsParentV).isShown());
        String sessionId = BaseActivity.getSdkComponent(activity.getApplication()).dm().getSessionId();
        // The failed operation reaches the server asynchronously, so it is awaited before its
        // first entry is read.
        waitFor(() -> server.session(sessionId).has("operations"));
        JsonObject failed = server.session(sessionId).getAsJsonArray("operations").get(0).getAsJsonObject();
        assertEquals("SELFIE", failed.get("operation_code").getAsString());
        assertEquals("FAIL", failed.get("operation_status").getAsString());
        assertEquals(806, failed.get("operation_status_code").getAsInt());
    }

    /**
     * Behind the licence: the capture screen's result for a saved face with a blink, sent to the
     * receiver Forus gave it, is uploaded as the selfie of the session's transaction.
     */
    @Test
    public void aCapturedFaceIsUploadedAsTheSelfieAndTheFlowGoesOn() throws Exception {
        InitActivity activity = startSelfie();
        Intent capture = askCameraAndStartCapture(activity);
        File photo = new File(activity.getFilesDir(), "face.jpg");
        // The resource image is copied into the app's files directory so the result points at a
        // real file.
        try (InputStream in = getClass().getResourceAsStream("/com/zennetia/android/sdk/facesdk/face.jpg")) {
            Files.copy(in, photo.toPath());
        }
        sendCaptureResult(capture, new FaceSDKResult(false, true, false, false, true, true, photo.getPath(), true, false));

        waitFor(() -> find(activity, text("Your selfie KYC is complete.")) != null);
        DataManager dm = BaseActivity.getSdkComponent(activity.getApplication()).dm();
        JsonObject selfie = server.session(dm.getSessionId()).getAsJsonObject("selfie");
        assertEquals(dm.getTxnId(), selfie.get("txn_id").getAsString());
        // The uploaded selfie is the file's bytes unchanged, Base64-encoded without line breaks.
        assertEquals(Base64.encodeToString(Files.readAllBytes(photo.toPath()), Base64.NO_WRAP), selfie.get("selfie").getAsString());
        assertEquals("JPG", selfie.get("image_format").getAsString());
    }

    /**
     * The capture screen's result when its timer ran out after the face was saved but before a
     * blink: no selfie is uploaded; the screen shows why and records the failed operation, 904.
     */
    @Test
    public void aSavedFaceWithNoBlinkBeforeTheTimeoutIsRecordedAsFailed() throws Exception {
        InitActivity activity = startSelfie();
        Intent capture = askCameraAndStartCapture(activity);
        // A bare file name is enough here, since no upload is expected.
        sendCaptureResult(capture, new FaceSDKResult(false, true, false, true, true, false, "face.jpg", true, false));

        waitFor(() -> "Eye blink not detected. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> activity.findViewById(R.id.selfieInsParentV).isShown());
        String sessionId = BaseActivity.getSdkComponent(activity.getApplication()).dm().getSessionId();
        waitFor(() -> server.session(sessionId).has("operations"));
        JsonObject failed = server.session(sessionId).getAsJsonArray("operations").get(0).getAsJsonObject();
        assertEquals("FAIL", failed.get("operation_status").getAsString());
        assertEquals(904, failed.get("operation_status_code").getAsInt());
        assertFalse(server.session(sessionId).has("selfie"));
    }

    /** A selfie node configured without its adapter code ends the flow as an invalid config, 333. */
    @Test
    public void aSelfieNodeWithoutAnAdapterCodeEndsTheFlowWithCode333() throws Exception {
        InitActivity activity = startSelfie();
        SdkBus bus = BaseActivity.getSdkComponent(activity.getApplication()).sdkBus();
        List<Integer> fatal = new ArrayList<>();
        // Collects the code of each fatal error the bus publishes.
        bus.fatalException.subscribe(error -> fatal.add(error.first));
        // Loads the VIDEO_CAPTURE module with an empty configuration, so the node has no adapter
        // code.
        bus.loadModuleFragment.onNext(FaceSdkModuleFactory.newInstance()
                .getModuleFragment(FlowConstants.ModuleCode.VIDEO_CAPTURE, new HashMap<>()));

        waitFor(() -> fatal.contains(333));
    }

    /**
     * Delivers a bundle holding the given result, as result code 1001, to the ResultReceiver the
     * capture intent carries under "CALLBACK", the way the capture screen would.
     */
    private static void sendCaptureResult(Intent capture, FaceSDKResult captured) {
        Bundle result = new Bundle();
        result.putParcelable(FaceCaptureActivity.RESULT, captured);
        ((ResultReceiver) capture.getParcelableExtra("CALLBACK")).send(1001, result);
    }

    /** From Home, the product "Selfie": its instructions show. */
    private InitActivity startSelfie() throws Exception {
        // Each test gets its own server, whose URL becomes the KYC server property.
        server = new KycServer(0);
        System.setProperty("vikyc.server", server.url());
        // A member id and mobile in the login preferences let Home open as a logged-in member.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", 0).edit()
                .putString("Memberid", "AR1001").putString("Mobile", "9876543210").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btn_kyc).performClick();
        // The KYC button starts InitActivity for a result; that intent is used to build it.
        controller = Robolectric.buildActivity(InitActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
        InitActivity activity = controller.get();
        waitFor(() -> find(activity, text("Selfie")) != null);

        // Clicks the product card (parentCv) holding the "Selfie" text, then waits for the
        // instructions' proceed button to show.
        find(activity, v -> v.getId() == R.id.parentCv && find(v, text("Selfie")) != null).performClick();
        waitFor(() -> find(activity, v -> v.getId() == R.id.selfieInsProceedBtn && v.isShown()) != null);
        assertNotNull(find(activity, text(activity.getString(R.string.face_selfie_instructions))));
        return activity;
    }

    /** Proceeding asks for the camera; once it is granted the face SDK's capture screen is started. */
    private static Intent askCameraAndStartCapture(InitActivity activity) {
        activity.findViewById(R.id.selfieInsProceedBtn).performClick();
        // Robolectric records the permission request without answering it, so the test grants it
        // and delivers the result itself; capture starts only after that.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(activity).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // getNextStartedActivity consumes the started intent.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceCaptureActivity.class.getName(), capture.getComponent().getClassName());
        return capture;
    }
}
