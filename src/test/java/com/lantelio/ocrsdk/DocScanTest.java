/*
 * Runs the document-scan step of the KYC flow under Robolectric, from a logged-in Home screen to
 * the scanner. Setup points the "vikyc.server" system property at a fresh KycServer, saves a
 * member in the "sharedlogin" preferences, and clicks Home's KYC button. It then builds
 * InitActivity from the intent Home started, picks the "PAN card" card and waits for the scan
 * instructions. One test grants camera and storage, follows the scanner to its failure toast and
 * reads the failed operation from the server's session. The other denies both permissions and
 * checks that no scanner was started.
 */
package com.lantelio.ocrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantelio.videoidkyc.Screens.find;
import static com.lantelio.videoidkyc.Screens.text;
import static com.lantelio.videoidkyc.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.AlleRo.Activity.Home;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.videoidkyc.ui.init.InitActivity;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import server.KycServer;

/**
 * The document module as a member meets it: Home, Start KYC, the "PAN card" product, whose flow has
 * a DOC node, against the stand-in KYC server, whose scanner licence key is no signed licence.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScanTest {

    /**
     * Both tests hand this same array, in this order, to onRequestPermissionsResult, matching the
     * two permissions the scan button requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private KycServer server;
    private ActivityController<InitActivity> controller;
    private InitActivity activity;

    @Before
    public void openTheDocumentScreen() throws Exception {
        // The URL is set as a system property before Home or InitActivity is built, and stopAll
        // clears it again.
        server = new KycServer(0);
        System.setProperty("vikyc.server", server.url());
        // commit() writes synchronously, so the member id and mobile number are stored before Home
        // is created on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", 0).edit()
                .putString("Memberid", "AR1001").putString("Mobile", "9876543210").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(com.AlleRo.R.id.btn_kyc).performClick();
        // Robolectric only records started activities, so the test takes the intent Home started
        // for a result and builds InitActivity from it.
        controller = Robolectric.buildActivity(InitActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
        activity = controller.get();
        // Products appear asynchronously; the click below would find nothing before this wait
        // passes.
        waitFor(() -> find(activity, text("PAN card")) != null);
        // Clicks the product's card, which is the parentCv view holding the visible "PAN card"
        // text, not the label itself.
        find(activity, v -> v.getId() == com.lantelio.videoidkyc.R.id.parentCv && find(v, text("PAN card")) != null).performClick();
        waitFor(() -> activity.findViewById(R.id.scanDocInsParentV) != null && activity.findViewById(R.id.scanDocInsParentV).isShown());
    }

    @After
    public void stopAll() {
        // The activity is taken down through pause, stop and destroy before the server stops.
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("vikyc.server");
    }

    @Test
    public void withTheCameraGrantedTheScannerRefusesTheServersKeyAndTheFailureIsShownAndRecorded() throws Exception {
        // The instructions are shown first, and Proceed replaces them with the upload screen.
        assertTrue(find(activity, text(activity.getString(R.string.doc_scan_instructions))) != null);
        activity.findViewById(R.id.scanDocInsProceedBtn).performClick();
        assertTrue(find(activity, text("Upload your PAN Card")) != null);
        assertTrue(find(activity, text(activity.getString(R.string.doc_scan_instructions))) == null);

        activity.findViewById(R.id.scanDocBtn).performClick();
        // The scan button asks for camera and storage together in one request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // The grant is also made on the application shadow, so any later checkSelfPermission call
        // sees both permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // No real dialog is shown, so the answer is delivered by hand with the request code the
        // activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // startedScanner skips the other started intents to reach the scanner's.
        Intent scan = startedScanner();
        IDScannerActivity scanner = Robolectric.buildActivity(IDScannerActivity.class, scan).setup().get();
        // waitFor keeps running the looper until the scanner's failure has surfaced as this toast.
        waitFor(() -> "There seems to be an unknown issue. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));

        // After the failure the scanner finishes and the instructions view is shown again.
        assertTrue(scanner.isFinishing());
        assertTrue(activity.findViewById(R.id.scanDocInsParentV).isShown());
        // The server keeps one JSON session per id, and this id is the one the SDK's dm() holds.
        String sessionId = BaseActivity.getSdkComponent(activity.getApplication()).dm().getSessionId();
        // The operation reaches the server asynchronously, so the test waits for the "operations"
        // member to appear.
        waitFor(() -> server.session(sessionId).has("operations"));
        JsonArray operations = server.session(sessionId).getAsJsonArray("operations");
        // The last operation is the one logged for this failure, with code PAN_SCAN, status FAIL
        // and status code 806.
        JsonObject failure = operations.get(operations.size() - 1).getAsJsonObject();
        assertEquals("PAN_SCAN", failure.get("operation_code").getAsString());
        assertEquals("FAIL", failure.get("operation_status").getAsString());
        assertEquals(806, failure.get("operation_status_code").getAsInt());
    }

    @Test
    public void denyingTheCameraShowsItsMessageAndStartsNoScanner() throws Exception {
        activity.findViewById(R.id.scanDocInsProceedBtn).performClick();
        activity.findViewById(R.id.scanDocBtn).performClick();
        // Rationale flags are set for both permissions before the denied result arrives, so the
        // activity sees them when it handles the denial.
        for (String permission : PERMISSIONS) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Please give permissions!", ShadowToast.getTextOfLatestToast());
        // Null means no intent naming IDScannerActivity was found among the started activities.
        assertNull(startedScanner());
    }

    /** The scanner's start among the activities started (the permission dialog is one too), or null. */
    private Intent startedScanner() {
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue up
        // to the scanner. A second call would not find the same intent again. The component is
        // checked for null because an implicit intent carries none.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && IDScannerActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
