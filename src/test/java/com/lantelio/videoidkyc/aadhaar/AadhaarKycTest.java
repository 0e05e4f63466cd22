/*
 * Runs the Aadhaar products under Robolectric, from Home's KYC button, with one KycServer
 * answering the main, "wedo/" and static URLs set as three system properties. System.out is teed
 * into serverOutput, so printed() can read back the captchas and OTPs the server prints. The
 * offline-KYC tests walk consent, captcha, refresh, OTP and share code, and check the stored
 * document or the errors shown. The upload tests pick a file through the PickedFiles provider and
 * a stream registered on the content resolver. The last test calls Util.verifyAadhaarVidNumber
 * directly.
 */
package com.lantelio.videoidkyc.aadhaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantelio.videoidkyc.Screens.find;
import static com.lantelio.videoidkyc.Screens.text;
import static com.lantelio.videoidkyc.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlleRo.Activity.Home;
import com.google.gson.JsonObject;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.ui.init.InitActivity;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.KycServer;

/**
 * The Aadhaar jobs from Home's Start KYC: the UIDAI offline e-KYC (Wedo) and the uploads of an Aadhaar
 * XML or eAadhaar, against the stand-in KYC and Wedo servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AadhaarKycTest {

    /**
     * A number that verifyAadhaarVidNumber accepts; "234567890123", which differs only in its last
     * digit, is refused.
     */
    private static final String AADHAAR = "234567890124";

    private KycServer server;
    private ActivityController<InitActivity> controller;
    /**
     * Grows over the whole test, and printed() takes the last match in it.
     */
    private final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startServer() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(new TeeStream(stdout, serverOutput), true));
        server = new KycServer(0);
        System.setProperty("vikyc.server", server.url());
        // Requests to "wedo/" go to the same server under that path, and static files are served
        // from its root.
        System.setProperty("vikyc.wedo.server", server.url() + "wedo/");
        System.setProperty("vikyc.static.server", server.url());
    }

    @After
    public void stopAll() {
        // The number-check test builds no activity, so controller can still be null here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("vikyc.server");
        System.clearProperty("vikyc.wedo.server");
        System.clearProperty("vikyc.static.server");
        System.setOut(stdout);
    }

    @Test
    public void aadhaarOfflineKycFetchesTheXmlFromUidaiAndUploadsIt() throws Exception {
        InitActivity activity = startProduct("Aadhaar offline XML", "Get it from UIDAI now");
        waitFor(() -> find(activity, text("I agree to share my Aadhaar offline XML for KYC.")) != null);
        activity.findViewById(R.id.wedoXmlTncProceedBtn).performClick();
        // Waits for a captcha and for the loading overlay to hide, so the refresh click meets an
        // idle screen.
        waitFor(() -> printed("captcha") != null && idle(activity));
        String first = printed("captcha");
        activity.findViewById(R.id.refreshSecurityCodeBtn).performClick();
        // The refresh must print a different captcha.
        waitFor(() -> !first.equals(printed("captcha")) && idle(activity));

        enterAadhaar(activity, AADHAAR, AADHAAR, printed("captcha"));
        // The OTP field only shows once the numbers and captcha are accepted.
        waitFor(() -> printed("OTP") != null && find(activity, v -> v.getId() == R.id.otpEt && v.isShown()) != null);
        type(activity, R.id.otpEt, printed("OTP"));
        // At this step the security code field takes the share code, and "AB12" is later stored as
        // "share_code".
        type(activity, R.id.securityCodeEt, "AB12");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Your Aadhaar offline KYC is complete.")) != null);

        JsonObject document = storedDocument();
        assertEquals("UIDAI_PORTAL_XML_WEDO", document.get("doc_type").getAsString());
        assertEquals("ZIP", document.get("doc_format").getAsString());
        assertEquals("AB12", document.get("share_code").getAsString());
    }

    @Test
    public void aadhaarOfflineKycTellsMismatchedNumbersAWrongCaptchaAndAWrongCode() throws Exception {
        InitActivity activity = startProduct("Aadhaar offline XML", "Get it from UIDAI now");
        waitFor(() -> find(activity, text("I agree to share my Aadhaar offline XML for KYC.")) != null);
        activity.findViewById(R.id.wedoXmlTncProceedBtn).performClick();
        waitFor(() -> printed("captcha") != null && idle(activity));

        // The mismatch is caught on the screen, so the error is set at once and nothing is sent.
        enterAadhaar(activity, AADHAAR, "234567890123", printed("captcha"));
        assertEquals("Please make sure Aadhaar/VID number entered is same as above",
                ((EditText) activity.findViewById(R.id.confirmAadhaarEt)).getError().toString());

        String captcha = printed("captcha");
        // A wrong captcha is refused with an error, and then a new captcha is printed; the wait
        // below lets it arrive before the next try.
        enterAadhaar(activity, AADHAAR, AADHAAR, captcha + "x");
        waitFor(() -> ((EditText) activity.findViewById(R.id.securityCodeEt)).getError() != null);
        assertEquals("Invalid captcha!", ((EditText) activity.findViewById(R.id.securityCodeEt)).getError().toString());
        waitFor(() -> !captcha.equals(printed("captcha")) && idle(activity));

        enterAadhaar(activity, AADHAAR, AADHAAR, printed("captcha"));
        waitFor(() -> printed("OTP") != null && find(activity, v -> v.getId() == R.id.otpEt && v.isShown()) != null);
        String otp = printed("OTP");
        // Any code other than the printed one, as in the contact OTP test.
        type(activity, R.id.otpEt, otp.equals("000000") ? "111111" : "000000");
        type(activity, R.id.securityCodeEt, "AB12");
        activity.findViewById(R.id.proceedBtn).performClick();
        EditText otpField = activity.findViewById(R.id.otpEt);
        waitFor(() -> otpField.getError() != null);
        assertEquals("Invalid OTP!", otpField.getError().toString());
        // No document is stored after a refused OTP.
        assertNull(server.session(sessionId()).get("documents"));
    }

    @Test
    public void anAadhaarXmlZipIsUploadedWithItsShareCode() throws Exception {
        InitActivity activity = startProduct("Aadhaar offline XML", "Upload a downloaded file");
        // Waits for the instruction images to load from the static URL.
        waitFor(() -> find(activity, v -> v.getId() == R.id.stepWebsite2Iv && ((ImageView) v).getDrawable() != null) != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.stepWebsite1Iv)).getDrawable());
        assertTrue(activity.findViewById(R.id.xmlIdoTncProceedBtn).isShown());
        // No connection popup appeared while loading them.
        assertNull(dialogText("Please check your internet connection and try again."));
        // The file content is just these few bytes; what counts is the name and the upload.
        pick(activity, "offlineaadhaar.zip", new byte[]{'P', 'K', 3, 4, 20, 0});
        waitFor(() -> find(activity, text("offlineaadhaar.zip")) != null);
        type(activity, R.id.shareCodeEt, "AB12");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Your Aadhaar XML is uploaded.")) != null);

        JsonObject document = storedDocument();
        assertEquals("UIDAI_PORTAL_XML_IDO", document.get("doc_type").getAsString());
        assertEquals("ZIP", document.get("doc_format").getAsString());
        assertEquals("offlineaadhaar.zip", document.get("file_name").getAsString());
    }

    @Test
    public void anEAadhaarPdfIsUploadedWithItsPassword() throws Exception {
        InitActivity activity = startProduct("eAadhaar", null);
        pick(activity, "eaadhaar.pdf", "%PDF-1.4\n".getBytes());
        waitFor(() -> find(activity, text("eaadhaar.pdf")) != null);
        type(activity, R.id.shareCodeEt, "ASHA1990");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> find(activity, text("Your eAadhaar is uploaded.")) != null);

        JsonObject document = storedDocument();
        assertEquals("EAADHAAR", document.get("doc_type").getAsString());
        assertEquals("PDF", document.get("doc_format").getAsString());
        assertEquals("ASHA1990", document.get("share_code").getAsString());
    }

    @Test
    public void filesOfTheWrongTypeAreRefused() throws Exception {
        InitActivity activity = startProduct("Aadhaar offline XML", "Upload a downloaded file");
        pick(activity, "photo.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        // The JPG is refused on the screen by a toast before anything is sent.
        assertEquals("File type JPG is not supported, please select XML/ZIP file.", ShadowToast.getTextOfLatestToast());

        // A PDF passes the screen's check, but is no Aadhaar XML: the server refuses it.
        pick(activity, "eaadhaar.pdf", "%PDF-1.4\n".getBytes());
        type(activity, R.id.shareCodeEt, "AB12");
        activity.findViewById(R.id.proceedBtn).performClick();
        waitFor(() -> dialogText("This file format cannot be used for this document.") != null);
        assertNull(server.session(sessionId()).get("documents"));
    }

    @Test
    public void aadhaarAndVidNumbersMustHaveTheirLengthAndCheckDigit() {
        // The 16-digit VID number passes too. A 12-digit number starting with 1 gets the length
        // message, so that message is not only about length.
        assertNull(Util.verifyAadhaarVidNumber(AADHAAR));
        assertNull(Util.verifyAadhaarVidNumber("9876543210987659"));
        assertEquals("Invalid Aadhaar/VID number.", Util.verifyAadhaarVidNumber("234567890123"));
        assertEquals("Please enter a valid 12 digit Aadhaar or 16 digit VID number.", Util.verifyAadhaarVidNumber("134567890124"));
        assertEquals("Please enter a valid 12 digit Aadhaar or 16 digit VID number.", Util.verifyAadhaarVidNumber("23456789012"));
    }

    /** Home → Start KYC → the product (and its option in the product's dialog). */
    private InitActivity startProduct(String product, String option) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", 0).edit()
                .putString("Memberid", "AR1001").putString("Mobile", "9876543210").commit();
        // Storage access is granted before any screen opens, so the flows run with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btn_kyc).performClick();
        Intent kyc = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(InitActivity.class, kyc).setup();
        InitActivity activity = controller.get();
        waitFor(() -> find(activity, text(product)) != null);
        find(activity, v -> v.getId() == R.id.parentCv && find(v, text(product)) != null).performClick();
        // Pass null for a product that opens no option dialog, as eAadhaar does here.
        if (option != null) {
            // An option shows its name above its description.
            Predicate<View> radio = v -> v.getId() == R.id.rb && ((TextView) v).getText().toString().startsWith(option + "\n");
            // The option dialog appears after the click, and its own decor view is searched
            // because find(activity, …) only covers the activity's window.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), radio) != null);
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), radio).performClick();
        }
        return activity;
    }

    /** No request is under way: the screen's loading overlay is hidden. */
    private static boolean idle(Activity activity) {
        // Idle means no shown loadingParentV view anywhere in the activity's window.
        return find(activity, v -> v.getId() == R.id.loadingParentV && v.isShown()) == null;
    }

    private void enterAadhaar(InitActivity activity, String number, String again, String captcha) {
        type(activity, R.id.aadhaarEt, number);
        type(activity, R.id.confirmAadhaarEt, again);
        type(activity, R.id.securityCodeEt, captcha);
        activity.findViewById(R.id.proceedBtn).performClick();
    }

    /** Picks the file in the upload screen's file chooser. */
    private void pick(InitActivity activity, String name, byte[] content) throws Exception {
        // A new temp directory for each pick keeps files of the same name apart.
        File file = new File(Files.createTempDirectory("kyc").toFile(), name);
        Files.write(file.toPath(), content);
        // Registers PickedFiles under the "kyc.test.files" authority, and the static file field
        // tells its query what to report.
        Robolectric.setupContentProvider(PickedFiles.class, "kyc.test.files");
        PickedFiles.file = file;
        Uri uri = Uri.parse("content://kyc.test.files/" + name);
        // Each open of the URI gets a new stream over the same bytes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        waitFor(() -> find(activity, v -> v.getId() == R.id.uploadDocBtn) != null);
        // The XML upload screen opens on its instructions, and the eAadhaar screen does not.
        if (activity.findViewById(R.id.xmlIdoTncV).isShown()) {
            // The screen opens on the instructions; their Proceed shows once both images are in.
            waitFor(() -> activity.findViewById(R.id.xmlIdoTncProceedBtn).isShown());
            activity.findViewById(R.id.xmlIdoTncProceedBtn).performClick();
        }
        waitFor(() -> activity.findViewById(R.id.uploadDocBtn).isShown());
        activity.findViewById(R.id.uploadDocBtn).performClick();
        // The upload button starts a chooser for a result, and the test answers it with the file's
        // URI.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(uri));
        // Runs the main looper so the result is handled before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject storedDocument() {
        // Takes the first document in the session, as these tests store only one.
        return server.session(sessionId()).getAsJsonArray("documents").get(0).getAsJsonObject();
    }

    private static String sessionId() {
        return BaseActivity.getSdkComponent(RuntimeEnvironment.getApplication()).dm().getSessionId();
    }

    /** The last captcha or OTP the Wedo stand-in printed, or null. */
    private String printed(String what) {
        // For example, "WedoServer: OTP for session s1: 123456" yields "123456"; with several
        // matches the last one wins.
        Matcher matcher = Pattern.compile("WedoServer: " + what + " for session \\S+: (\\S+)").matcher(serverOutput.toString());
        String last = null;
        while (matcher.find()) {
            last = matcher.group(1);
        }
        return last;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text(text));
    }

    /** The name and size of the file the user picks, as a document provider tells them. */
    public static class PickedFiles extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row with a value for each requested column.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The SIZE column gets the file's length, and every other column gets the file
                // name.
                row[i] = OpenableColumns.SIZE.equals(projection[i]) ? (Object) file.length() : file.getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes to the console and keeps a copy, to read what the servers print. */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream first;
        private final java.io.OutputStream second;

        TeeStream(java.io.OutputStream first, java.io.OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            // Each byte goes to the console, then to the kept copy.
            first.write(b);
            second.write(b);
        }
    }
}
