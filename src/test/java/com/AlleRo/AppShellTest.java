/*
 * Drives the login, MPIN, sign-up, forgot-password and home bank-details screens under Robolectric
 * against a WalletServer started for each test, whose URL becomes the app's base URL. Requests
 * finish on worker threads, so await keeps idling the main looper until the expected toast,
 * dialog, text or started activity appears. Shadows expose toasts, dialogs and started intents,
 * and the login preferences are read back to check what login stored.
 */
package com.AlleRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlleRo.Activity.Home;
import com.AlleRo.Activity.Login;
import com.AlleRo.Activity.MPinActivity;
import com.AlleRo.Activity.SignUp;
import com.AlleRo.Utills.ApiConstants;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private WalletServer server;

    @Before
    public void startServer() throws Exception {
        server = new WalletServer(0);
        // BaseUrl is a static field, so each test resets it to its own server even after an
        // earlier test pointed it elsewhere.
        ApiConstants.BaseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logInEnterMpinAndHomeShowsBalancesAndBank() throws Exception {
        // Correct credentials start the MPIN screen, whose intent is then used to build it.
        Intent mpinIntent = logIn("9876543210", "asha@123");
        assertEquals(MPinActivity.class.getName(), mpinIntent.getComponent().getClassName());

        MPinActivity mpin = Robolectric.buildActivity(MPinActivity.class, mpinIntent).setup().get();
        mpin.findViewById(R.id.btn_mpin).performClick();
        // The toast is checked right after the click with no wait: an empty MPIN and "0000" are
        // refused, and "1234" is the MPIN this account is expected to accept.
        assertToast(R.string.please_enter_mpin);
        type(mpin, R.id.et_mpin, "0000");
        mpin.findViewById(R.id.btn_mpin).performClick();
        assertToast(R.string.wrong_mpin);
        type(mpin, R.id.et_mpin, "1234");
        mpin.findViewById(R.id.btn_mpin).performClick();
        Intent homeIntent = shadowOf(mpin).getNextStartedActivity();
        assertEquals(Home.class.getName(), homeIntent.getComponent().getClassName());

        Home home = Robolectric.buildActivity(Home.class, homeIntent).setup().get();
        // Home fills its fields asynchronously; once the bank name is there, the balances and IFSC
        // are expected to be set as well.
        await(() -> text(home, R.id.bankName).equals("State Bank of India"));
        assertEquals("1250.00", text(home, R.id.aepsWalletBalance));
        assertEquals("1200.00", text(home, R.id.UsableWalletBalance));
        assertEquals("50.00", text(home, R.id.FundRequestWalletBalance));
        assertEquals("SBIN0001234", text(home, R.id.ifscCode));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndShowsUnreadableReply() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // click idles the main looper, so the toast for each missing field is already shown when
        // it is checked.
        click(login, R.id.btn_login);
        assertToast(R.string.please_enter_registered_mobile);
        type(login, R.id.et_email, "9876543210");
        click(login, R.id.btn_login);
        assertToast(R.string.please_enter_password);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password comes back from the server as a toast, and no next screen is started.
        await(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(login).getNextStartedActivity() == null);

        // From here requests go to loopback port 1, and the test expects the unreadable-reply
        // dialog instead of a toast.
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api";
        click(login, R.id.btn_login);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.reply_unreadable), message.getText().toString());

        // Logged in, but the operators request that follows fails: the same message, no spinner left.
        Dialog unreadable = ShadowDialog.getLatestDialog();
        // The click runs against the working server, and BaseUrl is switched back right after it
        // without idling. Only the requests that follow login then fail, which relies on the login
        // request having taken its URL during the click.
        ApiConstants.BaseUrl = server.url();
        type(login, R.id.et_password, "asha@123");
        login.findViewById(R.id.btn_login).performClick();
        ApiConstants.BaseUrl = "http://127.0.0.1:1/api";
        // Waits for a dialog other than the earlier one, so the assertion reads the second
        // failure.
        await(() -> ShadowDialog.getLatestDialog() != unreadable && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.reply_unreadable), message.getText().toString());
        // The progress dialog shown during the requests must be dismissed after the failure.
        assertTrue(!login.progressDialog.isShowing());
    }

    @Test
    public void forgotPasswordRefusesShortNumberAndSendsForRegisteredOne() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.txt_forgot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText mobile = dialog.findViewById(R.id.mobile);
        mobile.setText("98765");
        // A five-digit number is refused locally: the field gets an error and the dialog stays
        // open.
        dialog.findViewById(R.id.send).performClick();
        assertEquals(login.getString(R.string.please_enter_valid_mobile), mobile.getError().toString());
        assertTrue(dialog.isShowing());

        mobile.setText("9876543210");
        dialog.findViewById(R.id.send).performClick();
        // String.valueOf turns "no toast yet" into the text "null" instead of throwing on
        // contains.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("sent to your registered mobile"));
    }

    @Test
    public void signUpThenLogInAsTheNewMember() throws Exception {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.et_name, "Meera Nair");
        type(signUp, R.id.et_mobile, "9000000001");
        type(signUp, R.id.et_email, "meera@example.com");
        type(signUp, R.id.et_password, "meera@789");
        signUp.findViewById(R.id.btn_signup).performClick();
        // A successful sign-up finishes the screen; its toast carries the new four-digit MPIN,
        // kept for the check after login.
        await(signUp::isFinishing);
        Matcher mpin = Pattern.compile("MPIN is (\\d{4})").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(mpin.find());

        SignUp again = Robolectric.buildActivity(SignUp.class).setup().get();
        type(again, R.id.et_name, "Someone Else");
        type(again, R.id.et_mobile, "9000000001");
        type(again, R.id.et_password, "other");
        // The same mobile number is refused even with a different name and no email, and the
        // screen stays open.
        again.findViewById(R.id.btn_signup).performClick();
        await(() -> "Mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());

        // Logging in as the new member must store the MPIN from sign-up and the member's name in
        // the login preferences.
        logIn("9000000001", "meera@789");
        assertEquals(mpin.group(1), prefs().getString("Mpin", null));
        assertEquals("Meera Nair", prefs().getString("MemberName", null));
    }

    @Test
    public void editBankDetailsRefusesPlaceholderBankAndReloadShowsNewDetails() throws Exception {
        // Seeds the stored member code and id so Home loads member AR1002 without a login.
        prefs().edit().putString("MyCode", "AR1002").putString("Memberid", "AR1002").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        await(() -> text(home, R.id.bankName).equals("HDFC Bank"));

        // The first click only opens the editable bank panel; later clicks submit it.
        click(home, R.id.UpdateBankDetails);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bankDetailsEditable).getVisibility());
        Spinner banks = home.findViewById(R.id.spinner_bankName);
        // Position 0 is refused with no request, so the toast is checked without waiting.
        banks.setSelection(0);
        click(home, R.id.UpdateBankDetails);
        assertEquals("please select bank name", ShadowToast.getTextOfLatestToast());

        // A blank IFSC is refused asynchronously, so that toast is awaited; position 6 is the bank
        // the last check expects.
        banks.setSelection(6);
        type(home, R.id.ifscCode_editable, " ");
        click(home, R.id.UpdateBankDetails);
        await(() -> "Bank name, IFSC code and account number are required".equals(ShadowToast.getTextOfLatestToast()));

        banks.setSelection(6);
        type(home, R.id.ifscCode_editable, "UTIB0000999");
        type(home, R.id.accountNumber_editable, "917010000001");
        // A valid update reloads Home: the new details show, the panel hides and the button gets
        // its label back.
        click(home, R.id.UpdateBankDetails);
        await(() -> text(home, R.id.bankName).equals("Axis Bank"));
        assertEquals("UTIB0000999", text(home, R.id.ifscCode));
        assertEquals("917010000001", text(home, R.id.accountNumber));
        assertEquals(View.GONE, home.findViewById(R.id.ll_bankDetailsEditable).getVisibility());
        assertEquals("Update Bank Details", text(home, R.id.UpdateBankDetails));
    }

    /** Logs in through the Login screen and returns the intent it starts. */
    private Intent logIn(String mobile, String password) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_email, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // getNextStartedActivity then consumes the intent, so callers get it only from the return
        // value.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static android.content.SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The same preferences file the app names by its sharedlogin string, where login stores
        // the member's data.
        return app.getSharedPreferences(app.getString(R.string.sharedlogin), Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work posted to the main thread, so the click's immediate results are visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertToast(int message) {
        // The null check gives a distinct failure when no toast was shown at all.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Lets the app's worker threads and the main looper run until done holds, for up to ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep, about ten seconds plus idling, each running what the
        // worker threads posted to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
