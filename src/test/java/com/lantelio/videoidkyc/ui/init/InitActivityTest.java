/*
 * Runs InitActivity end to end under Robolectric against a local KycServer, whose URL reaches the
 * SDK through the vikyc.server system property. Each test either launches the activity from Home's
 * KYC button or builds an init request itself. It then waits for screen text with Screens.find and
 * waitFor, acts on views, and checks the result code and the extras the activity sets when it
 * finishes. The controller field is shared with the After step, which tears down the activity,
 * stops the server and clears the property.
 */
package com.lantelio.videoidkyc.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lantelio.videoidkyc.Screens.find;
import static com.lantelio.videoidkyc.Screens.text;
import static com.lantelio.videoidkyc.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.AlleRo.Activity.Home;
import com.lantelio.facesdk.FaceSdkModuleFactory;
import com.lantelio.ocrsdk.OcrSdkModuleFactory;
import com.lantelio.videoidkyc.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.KycServer;

/**
 * The KYC jobs: InitActivity started with a request, against the stand-in KYC server.
 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private KycServer server;
    private ActivityController<InitActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The property is set before any activity is built, so every request in the test goes to
        // this server.
        server = new KycServer(0);
        System.setProperty("vikyc.server", server.url());
    }

    @After
    public void stopAll() {
        // Every test assigns controller, so teardown can always walk the activity through pause,
        // stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("vikyc.server");
    }

    @Test
    public void fromHomeChoosingAProductRunsItsFlowAndHomeShowsSuccess() throws Exception {
        // commit writes synchronously, so the member id and mobile are stored before Home is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", 0).edit()
                .putString("Memberid", "AR1001").putString("Mobile", "9876543210").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btn_kyc).performClick();
        // Replays the intent that Home started for a result, so InitActivity receives exactly the
        // request Home builds.
        Intent kyc = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(InitActivity.class, kyc).setup();
        InitActivity activity = controller.get();
        // waitFor polls until the PAN card entry appears, so the clicks below run only once the
        // product screen is shown.
        waitFor(() -> find(activity, text("PAN card")) != null);

        // Clicks the card view (parentCv) that contains the Basic KYC text, not just any card.
        find(activity, v -> v.getId() == R.id.parentCv && find(v, text("Basic KYC")) != null).performClick();
        waitFor(() -> find(activity, text("Your details will now be verified.")) != null);
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Your KYC is complete.")) != null);
        // The result extras are read only after the activity reports that it is finishing.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(InitActivity.RESULT));
        assertEquals("SUCCESS", result.getString("status"));
        assertTrue(result.getString("user_id").length() > 0);
        // Hands the activity's result back to Home, which then shows a dialog whose message is KYC
        // complete followed by the result JSON.
        shadowOf(home).receiveResult(kyc, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(shown.getText().toString().startsWith("KYC complete: {"));
    }

    @Test
    public void backingOutOfTheProductScreenClosesWithError() throws Exception {
        InitActivity activity = start("ALLERO", "allero-kyc-test-key");
        waitFor(() -> find(activity, text("PAN card")) != null);

        // Going back on the product screen closes the SDK with RESULT_CANCELED and error 111, the
        // same code FlowRulesTest records when backing out of the pre-flow.
        activity.onBackPressed();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(111, shadowOf(activity).getResultIntent().getIntExtra(InitActivity.ERROR_CODE, 0));
    }

    @Test
    public void aWrongApiKeyClosesWithTheServersError() throws Exception {
        InitActivity activity = start("ALLERO", "wrong-key");
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        // The server refuses the key, and its error code and message are passed through unchanged
        // in the result extras.
        assertEquals(380002, result.getIntExtra(InitActivity.ERROR_CODE, 0));
        assertEquals("Invalid client code or api key.", result.getStringExtra(InitActivity.ERROR_MESSAGE));
    }

    @Test
    public void aConfigOfAnUnsupportedVersionIsRefused() throws Exception {
        // This client's config carries a version the SDK refuses, so the activity finishes with
        // the invalid-config message.
        InitActivity activity = start("ALLERO_OLD", "allero-old-kyc-test-key");
        waitFor(activity::isFinishing);

        assertEquals("You have invalid config! Please contact support.",
                shadowOf(activity).getResultIntent().getStringExtra(InitActivity.ERROR_MESSAGE));
    }

    @Test
    public void theSessionEndingClosesWithCode777() throws Exception {
        InitActivity activity = start("ALLERO", "allero-kyc-test-key");
        waitFor(() -> find(activity, text("PAN card")) != null);

        // Advances the main looper clock by 16 minutes with no input, running the delayed tasks
        // that fall due, after which the session ends with code 777.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        waitFor(activity::isFinishing);

        assertEquals(777, shadowOf(activity).getResultIntent().getIntExtra(InitActivity.ERROR_CODE, 0));
    }

    /**
     * Builds a request for the given client code and key, with a customer id, a mobile and the OCR
     * and face module factories, and launches InitActivity with it as the INIT_REQUEST extra; the
     * controller is kept for teardown.
     */
    private InitActivity start(String clientCode, String apiKey) {
        VideoIdKycInitRequest request = new VideoIdKycInitRequest.Builder(clientCode, apiKey, "KYC", "request-1", "hash-1")
                .customerId("1001")
                .mobile("9876543210")
                .moduleFactory(OcrSdkModuleFactory.newInstance())
                .moduleFactory(FaceSdkModuleFactory.newInstance())
                .build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitActivity.class)
                .putExtra(InitActivity.INIT_REQUEST, request);
        controller = Robolectric.buildActivity(InitActivity.class, intent).setup();
        return controller.get();
    }
}
