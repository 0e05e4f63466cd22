/*
 * Runs the consent, OTP, verify-details and data-compare screens under Robolectric. Each test
 * reaches its screen from Home's KYC button and a product card through startProduct. Setup tees
 * System.out into the printed buffer before the KycServer is created, so lastPrintedOtp can read
 * back the codes the server prints. Outcomes are checked on screen and in the server's session
 * JSON, reached through session(). The verify and compare tests first store scan results in
 * TxnManager with keepScan, so those screens have OCR fields to read.
 */
package com.lantelio.videoidkyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lantelio.videoidkyc.Screens.find;
import static com.lantelio.videoidkyc.Screens.text;
import static com.lantelio.videoidkyc.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.AlleRo.Activity.Home;
import com.google.gson.JsonObject;
import com.lantelio.base.flow.module.DocScanner;
import com.lantelio.base.flow.txnmanager.TxnManager;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.videoidkyc.ui.init.InitActivity;
import com.zennetia.android.sdk.scanid.response.OctusResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.KycServer;

/**
 * The consent, OTP, verify details and data compare screens, each run from Home's "Start KYC"
 * through its product against the stand-in KYC server.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {

    /**
     * Holds all console output of the test, and lastPrintedOtp searches it from the start, so the
     * last match is always the newest code.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The original System.out, which stopAll puts back.
     */
    private PrintStream stdout;
    private KycServer server;
    private ActivityController<InitActivity> controller;
    private InitActivity activity;

    @Before
    public void startServer() throws Exception {
        stdout = System.out;
        // Redirected before the server is created, so everything the server prints is captured;
        // autoflush flushes on each println.
        System.setOut(new PrintStream(new TeeStream(stdout, printed), true));
        server = new KycServer(0);
        System.setProperty("vikyc.server", server.url());
    }

    @After
    public void stopAll() {
        // Every test calls startProduct, directly or through passConsent, so controller is set by
        // the time this runs.
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("vikyc.server");
        System.setOut(stdout);
    }

    @Test
    public void consentShowsItsStepsRefusesProceedingUntickedShowsTheTermsAndStoresTheConsent() throws Exception {
        startProduct("Contact details");
        waitFor(() -> find(activity, text("Verify your contact details")) != null);
        // For this product the second step line is hidden while the first and third show.
        assertTrue(activity.findViewById(R.id.step1Tv).isShown());
        assertFalse(activity.findViewById(R.id.step2Tv).isShown());
        assertTrue(activity.findViewById(R.id.step3Tv).isShown());

        // Without the tick, Proceed only shows a toast and stays on the consent screen.
        activity.findViewById(R.id.proceedBtn).performClick();
        assertEquals("Please give consent!", ShadowToast.getTextOfLatestToast());

        CheckBox consent = activity.findViewById(R.id.tncCb);
        Spanned label = (Spanned) consent.getText();
        // The terms link is the first ClickableSpan in the checkbox label. Calling its onClick
        // opens the dialog whose tv view holds the terms.
        label.getSpans(0, label.length(), ClickableSpan.class)[0].onClick(consent);
        TextView terms = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        assertEquals("Your details are used only to complete your KYC.", terms.getText().toString().trim());
        // The dialog is dismissed so it does not cover the screen for the rest of the test.
        ShadowDialog.getLatestDialog().dismiss();

        consent.setChecked(true);
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Mobile number")) != null);
        // The server stores the consent text under "consent_KYC"; both sides are trimmed before
        // comparing.
        assertEquals("Your details are used only to complete your KYC.", session().get("consent_KYC").getAsString().trim());
    }

    @Test
    public void otpByMobileRefusesABadNumberShowsAWrongCodesErrorResendsANewCodeAndGoesOnWithIt() throws Exception {
        passConsent();
        EditText mobile = activity.findViewById(R.id.mobileNoEt);
        assertTrue(mobile.isEnabled() && activity.findViewById(R.id.emailEt).isEnabled());
        // Choosing the mobile field hides the email field, so only one contact is sent at a time.
        mobile.performClick();
        assertFalse(activity.findViewById(R.id.emailEt).isShown());
        mobile.setText("12345");
        activity.findViewById(R.id.proceedBtn).performClick();
        // getError may be null. String.valueOf turns that into "null", so the assertion fails with
        // a message rather than a NullPointerException.
        assertEquals("Please enter a valid 10 digit mobile number.", String.valueOf(mobile.getError()));

        mobile.setText("9876543210");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Enter the OTP sent to your mobile number")) != null);
        assertNotNull(find(activity, text("9876543210")));
        // The first code the server printed for this number.
        String first = lastPrintedOtp("9876543210");

        // Any six digits other than the real code will do: "000000", or "111111" when the real
        // code happens to be "000000".
        enterOtp(first.equals("000000") ? "111111" : "000000");
        EditText otp = activity.findViewById(R.id.otpEt);
        waitFor(() -> otp.getError() != null);
        assertEquals("Invalid OTP. Please check and try again.", otp.getError().toString());

        // Moves the main looper clock 46 seconds forward before Resend is pressed, so any
        // countdown in front of the button has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        activity.findViewById(R.id.resendOtpBtn).performClick();
        // Splitting on the phrase gives 3 pieces once it has been printed twice, once for the
        // first send and once for the resend. For example, "a X b X c" splits into "a ", " b ", "
        // c".
        waitFor(() -> printed.toString().split("OTP for 9876543210").length == 3);
        String second = lastPrintedOtp("9876543210");
        assertNotEquals(first, second);
        // Once the new code is sent, the resend button is hidden again.
        waitFor(() -> !activity.findViewById(R.id.resendOtpBtn).isShown());
        // The old error is cleared, so the next wait passes only on a fresh error for the replaced
        // first code.
        otp.setError(null);
        enterOtp(first);
        waitFor(() -> otp.getError() != null);

        // Only the second code is accepted, which ends the screen with RESULT_OK and the number
        // stored as "verified_MOBILE".
        enterOtp(second);
        waitFor(() -> find(activity, text("Your contact details are verified.")) != null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9876543210", session().get("verified_MOBILE").getAsString());
    }

    @Test
    public void otpByEmailRefusesABadAddressAndGoesOnWithTheCodeSent() throws Exception {
        passConsent();
        EditText email = activity.findViewById(R.id.emailEt);
        email.performClick();
        // Choosing the email field hides the mobile field.
        assertFalse(activity.findViewById(R.id.mobileNoEt).isShown());
        email.setText("asha@");
        activity.findViewById(R.id.proceedBtn).performClick();
        assertEquals("Please enter a valid email.", String.valueOf(email.getError()));

        email.setText("asha@example.com");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Enter the OTP sent to your email")) != null);
        enterOtp(lastPrintedOtp("asha@example.com"));
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("asha@example.com", session().get("verified_EMAIL").getAsString());
    }

    @Test
    public void otpErrorsFromTheServerLeadBackToContactDetailsAndANetworkFailureShowsItsPopup() throws Exception {
        passConsent();
        ((EditText) activity.findViewById(R.id.mobileNoEt)).setText("9876543210");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Enter the OTP sent to your mobile number")) != null);

        // The session's "otp" member is removed, so the correct code is then refused. The dialog
        // that follows has a positive button that leads back to the contact details.
        session().remove("otp");
        enterOtp(lastPrintedOtp("9876543210"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(activity, text("Mobile number")) != null);

        // With the server stopped, the next send cannot connect.
        server.stop();
        // The earlier dialog is kept so the wait below can tell a new dialog from it.
        AlertDialog earlier = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.mobileNoEt)).setText("9876543210");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != earlier && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please check your internet connection and try again.", message.getText().toString());
        // The network popup leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verifyDetailsShowsTheScannedPanRefusesAMalformedNumberAndStoresTheEditedFields() throws Exception {
        // The scan result is stored at index 1 before the product starts, so the details screen
        // fills its fields from it.
        keepScan(1, scan("PAN", "ASHA RAO", "KIRAN RAO", "", "12/05/1990", "ABCDE1234F"));
        startProduct("PAN details");
        waitFor(() -> find(activity, text("PAN number")) != null);
        EditText name = activity.findViewById(R.id.nameEt);
        EditText panNumber = activity.findViewById(R.id.docNo1Et);
        assertEquals("ASHA RAO", name.getText().toString());
        assertEquals("KIRAN RAO", ((EditText) activity.findViewById(R.id.fatherNameEt)).getText().toString());
        assertEquals("12/05/1990", ((EditText) activity.findViewById(R.id.dobEt)).getText().toString());
        // The gender field stays hidden for this PAN scan, whose gender is empty.
        assertFalse(activity.findViewById(R.id.genderEt).isShown());

        EditText dob = activity.findViewById(R.id.dobEt);
        // "ABCDE12345" and a date without its day, "05/1990", are both refused, and the error is
        // set on each field.
        panNumber.setText("ABCDE12345");
        dob.setText("05/1990");
        activity.findViewById(R.id.proceedBtn).performClick();
        assertEquals("Invalid PAN number!", String.valueOf(panNumber.getError()));
        assertEquals("Invalid date, it should be dd/MM/yyyy.", String.valueOf(dob.getError()));
        // Text that cannot be parsed as a date is still followed by the date picker opening.
        dob.setText("1990ABC");
        activity.findViewById(R.id.datePickerIb).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        dob.setText("12/05/1990");

        // The lower-case number and name are stored upper-cased, as "ABCDE1234G" and "ASHA K RAO".
        panNumber.setText("abcde1234g");
        name.setText("Asha K Rao");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Your PAN details are saved.")) != null);

        JsonObject declared = session().getAsJsonObject("declared_kyc_info");
        assertEquals("ABCDE1234G", declared.get("document_id").getAsString());
        assertEquals("ASHA K RAO", declared.get("name").getAsString());
        assertEquals("KIRAN RAO", declared.get("father_name").getAsString());
        assertEquals("12/05/1990", declared.get("dob").getAsString());
    }

    @Test
    public void dataCompareLetsMatchingAadhaarResultsPass() throws Exception {
        // The two scans share name and gender; the second has only a year and a partly hidden
        // number, and the flow still reaches the details screen.
        keepScan(1, scan("ADR", "ASHA RAO", "", "FEMALE", "12/05/1990", "234567891234"));
        keepScan(2, scan("ADR", "ASHA RAO", "", "FEMALE", "1990", "XXXXXXXX1234"));
        startProduct("Aadhaar card and QR");

        waitFor(() -> find(activity, text("Aadhaar number")) != null);
        assertEquals("ASHA RAO", ((EditText) activity.findViewById(R.id.nameEt)).getText().toString());
    }

    @Test
    public void dataCompareClosesWithCode222OnAMismatch() throws Exception {
        keepScan(1, scan("ADR", "ASHA RAO", "", "FEMALE", "12/05/1990", "234567891234"));
        // Only the name differs between the two scans, and that is enough for the flow to close
        // with error code 222 in the ERROR_CODE extra.
        keepScan(2, scan("ADR", "RAVI RAO", "", "FEMALE", "12/05/1990", "XXXXXXXX1234"));
        startProduct("Aadhaar card and QR");
        waitFor(activity::isFinishing);

        assertEquals(222, shadowOf(activity).getResultIntent().getIntExtra(InitActivity.ERROR_CODE, 0));
    }

    /**
     * Does not wait for the product's first screen; each caller waits for its own text.
     */
    private void startProduct(String product) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", 0).edit()
                .putString("Memberid", "AR1001").putString("Mobile", "9876543210").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(com.AlleRo.R.id.btn_kyc).performClick();
        // Robolectric starts nothing itself, so InitActivity is built from the intent Home started
        // for a result.
        Intent kyc = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(InitActivity.class, kyc).setup();
        activity = controller.get();
        waitFor(() -> find(activity, text(product)) != null);
        // Clicks the parentCv card holding the product's visible name.
        find(activity, v -> v.getId() == R.id.parentCv && find(v, text(product)) != null).performClick();
    }

    private void passConsent() throws InterruptedException {
        startProduct("Contact details");
        waitFor(() -> find(activity, text("Verify your contact details")) != null);
        ((CheckBox) activity.findViewById(R.id.tncCb)).setChecked(true);
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Mobile number")) != null);
    }

    /**
     * Only types and presses Proceed; the answer arrives asynchronously, so callers wait for its
     * effect.
     */
    private void enterOtp(String code) {
        ((EditText) activity.findViewById(R.id.otpEt)).setText(code);
        activity.findViewById(R.id.proceedBtn).performClick();
    }

    private String lastPrintedOtp(String sentTo) {
        Matcher otp = Pattern.compile("KycServer: OTP for " + Pattern.quote(sentTo) + ": (\\d{6})").matcher(printed.toString());
        String last = null;
        while (otp.find()) {
            last = otp.group(1);
        }
        // Fails the test when no code was printed for that address.
        assertNotNull("no OTP printed for " + sentTo, last);
        return last;
    }

    private JsonObject session() {
        // The server keys sessions by the id the SDK's dm() holds.
        return server.session(BaseActivity.getSdkComponent((Application) RuntimeEnvironment.getApplication()).dm().getSessionId());
    }

    /** A scan result as the DOC module makes it from the scanner's OctusResult and keeps it. */
    private static DocScanner.DocScannerResult scan(String docType, String name, String fatherName, String gender,
                                                    String dob, String docNo) {
        // The values pass through OctusResult's setters and getters into the fields name,
        // father_name, gender, dob, doc_no_1 and doc_type.
        OctusResult octus = new OctusResult();
        octus.setDocumentType(docType);
        octus.setName1(name);
        octus.setName2(fatherName);
        octus.setGender(gender);
        octus.setDateOfBirth(dob);
        octus.setDocumentNumber1(docNo);
        return new DocScanner.DocScannerResult(DocScanner.Status.SUCCESS)
                .ocrField("name", octus.getName1()).ocrField("father_name", octus.getName2())
                .ocrField("gender", octus.getGender()).ocrField("dob", octus.getDateOfBirth())
                .ocrField("doc_no_1", octus.getDocumentNumber1()).ocrField("doc_type", octus.getDocumentType());
    }

    private static void keepScan(int index, DocScanner.DocScannerResult result) {
        // The result goes into the application's TxnManager under the given index; the compare
        // tests use indexes 1 and 2.
        TxnManager.getInstance(RuntimeEnvironment.getApplication()).addDocScannerResult(index, result);
    }

    /** Copies what is printed to the console and keeps it, to read the codes the server prints. */
    private static final class TeeStream extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            // Each byte goes to the console first, then to the kept copy.
            first.write(b);
            // Takes the same monitor that ByteArrayOutputStream's synchronized methods use, so a
            // toString() from a waiting check never sees a half-done write.
            synchronized (second) {
                second.write(b);
            }
        }
    }
}
