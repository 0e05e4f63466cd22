/*
 * Runs the sign-in screen. The login button checks the mobile and password fields, then sends them
 * with the device id and Wi‑Fi IP as a request built from two paired key/data lists. A success
 * reply is saved to shared preferences and triggers a second request for operators and news, after
 * which the screen hands off to MPinActivity. The key and data lists are fields shared by loginApi
 * and LoginVerify, so each request clears and refills both in matching order. A separate dialog
 * sends a forgot-password request on a background thread, and onSuccess offers another route that
 * saves a LoginBeanClass and opens Home.
 */
package com.AlleRo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.AlleRo.Beans.LoginBeanClass;
import com.AlleRo.Demo;
import com.AlleRo.Interface.ApiResponseListner;
import com.AlleRo.R;
import com.AlleRo.Utills.ApiConstants;
import com.AlleRo.Utills.CommonSharedPreference;
import com.AlleRo.Utills.GetResponce;
import com.AlleRo.Utills.GoogleProgressDialog;
import com.AlleRo.Utills.NetworkCheck;
import com.AlleRo.Utills.SuperCastClass;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements ApiResponseListner {

    public static final String PREFS_NAME = "LoginPrefs";
    public static final String LOGIN_API_TAG = "login";
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.txt_forgot)
    TextView txtForgot;
    @BindView(R.id.btn_login)
    AppCompatButton btnLogin;
    @BindView(R.id.txt_signUp)
    TextView txtSignUp;
    private Context activity;
    private CommonSharedPreference commonSharedPreference;
    private LoginBeanClass loginBeanClass;
    private SharedPreferences sharedPreferences;
    private TextView text_copy;
    public GoogleProgressDialog progressDialog;
    private SharedPreferences.Editor editor;
    private JSONObject jObj = null;
    private JSONObject old = null;
    public String reslogin;
    private String Msrno, Mpin, Mobile, Memberid, Email, MemberName, Balance, MyCode, LoginIp, MemberImage,
            aepsbal, MemberTypeID;


    /**
     * Paired request lists: key.get(i) names data.get(i), e.g. key "mobile" pairs with the entered
     * mobile. loginApi and LoginVerify both clear and refill them, so the two must be filled in
     * the same order.
     */
    final ArrayList<String> key = new ArrayList<String>();
    final ArrayList<String> data = new ArrayList<String>();
    private TextView forget_password, send, cancel;
    private WifiManager wm;
    private Dialog dialog;
    private String devip;
    private EditText mobileNumber;
    public String resOperators;
    public ArrayList<String> prepaid = new ArrayList<String>();
    public ArrayList<String> postpaid = new ArrayList<String>();
    public ArrayList<String> data_card = new ArrayList<String>();
    public ArrayList<String> dth = new ArrayList<String>();
    public ArrayList<String> landline = new ArrayList<String>();
    public ArrayList<String> electricity = new ArrayList<String>();
    public ArrayList<String> gas = new ArrayList<String>();
    public ArrayList<String> insurence = new ArrayList<String>();
    public ArrayList<String> other = new ArrayList<String>();
    public ArrayList<String> iso = new ArrayList<String>();

    /**
     * Error dialog helper used when a reply cannot be parsed; it is created in setBodyUI, so it is
     * null until then.
     */
    Demo demo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        // On KitKat and later the translucent-status flag is cleared and the layout is extended
        // under the status bar; older versions fall back to a plain full-screen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            WindowManager.LayoutParams attrs = w.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setAttributes(attrs);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The layout must be set before ButterKnife.bind, which looks up the annotated views in
        // it; setBodyUI then relies on activity being set.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        activity = Login.this;
        setBodyUI();
    }

    private void setBodyUI() {

        // The anonymous subclass only delegates to Demo.showDialog; it is shown from the JSON
        // error paths of LoginVerify and GetData.
        demo = new Demo() {
                @Override
                public void showDialog(Context activity) {
                    super.showDialog(activity);
                }
            };
        text_copy = findViewById(R.id.text_copy);
        wm = (WifiManager) activity.getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        progressDialog = new GoogleProgressDialog(activity);
        // Opens the preference file that LoginVerify and GetData write reply fields into through
        // editor.
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();

        text_copy.setText(getResources().getString(R.string.copy) + " walletapp.example " + getResources().getString(R.string.reserve) + " 2020");

    }

    @Override
    public void onSuccess(String APITAG, SuperCastClass superCastClass) {

        if (Login.LOGIN_API_TAG == APITAG) {
            loginBeanClass = (LoginBeanClass) superCastClass;
            commonSharedPreference = new CommonSharedPreference();
            commonSharedPreference.setLoginSharedPref(Login.this, loginBeanClass);

            startActivity(new Intent(Login.this, Home.class));
            finish();
        }
    }

    @Override
    public void onFailure(String errMessage) {
        Toast.makeText(Login.this, errMessage, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onException(String ExMessage) {
        Toast.makeText(Login.this, ExMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the mobile field first, then the password, and shows one toast for the first empty
     * one; loginApi runs only when both hold text. Whitespace-only input counts as filled.
     */
    private void validationCheck() {
        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            Toast.makeText(activity, getResources().getString(R.string.please_enter_registered_mobile), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(activity, getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
        } else {
            loginApi();
        }
    }

    private void loginApi() {
        // Without a connection only a toast is shown and nothing is sent.
        if (NetworkCheck.isConnected(activity)) {

            // The IP is read again here instead of taken from devip, so a network change since
            // onCreate is picked up.
            wm = (WifiManager) getSystemService(WIFI_SERVICE);
            LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            // Clears the lists left from an earlier attempt. key is cleared alongside data so
            // indexes stay paired; a second tap would otherwise send twelve values.
            if (!data.isEmpty()) {
                data.clear();
                key.clear();
            }

            data.add(ApiConstants.BaseUrl);
            data.add("login");
            data.add(etEmail.getText().toString());
            data.add(etPassword.getText().toString());
            data.add(ApiConstants.deviceid);
            data.add(LoginIp);

            key.add("url");
            key.add("OPERATIONNAME");
            key.add("mobile");
            key.add("password");
            key.add("deviceid");
            key.add("loginip");

            // The progress dialog is dismissed on the failure and parse-error paths of LoginVerify
            // and GetData.
            progressDialog.show();
            new LoginVerify(activity, key, data).execute();

        } else {
            Toast.makeText(activity, getResources().getString(R.string.please_check_network), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Opens MPinActivity from a new thread with NEW_TASK and CLEAR_TASK, which drops the existing
     * task so back cannot return to Login, then finishes this activity.
     */
    private void startDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                        Intent i = new Intent(activity, MPinActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Login.this.startActivity(i);
                        Login.this.finish();
            }
        }).start();

    }

    /**
     * Builds the forgot-password dialog. setCancelable(false) means back or an outside tap does
     * not close it; only Cancel or a sent request does.
     */
    private void forgotDialog() {
        dialog = new Dialog(Login.this);
        dialog.setContentView(R.layout.forgot_password_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        mobileNumber = dialog.findViewById(R.id.mobile);
        send = dialog.findViewById(R.id.send);
        cancel = dialog.findViewById(R.id.cancel);
        dialog.show();
        dialog.setCancelable(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for an empty field first, then for fewer than ten characters after
                // trimming, e.g. "98765" gets the valid-mobile error. The dialog closes only after
                // forgetPassword has been started with a connection.
                if (TextUtils.isEmpty(mobileNumber.getText().toString())) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_registered_mobile));
                    mobileNumber.setFocusable(true);
                } else if (mobileNumber.getText().toString().trim().length() < 10) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile));
                    mobileNumber.setFocusable(true);
                } else {
                    if (NetworkCheck.isConnected(activity)) {
                        forgetPassword();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Local key and data lists shadow the fields, so this request leaves the login lists
     * untouched. It sends the trimmed mobile and the devip captured in setBodyUI.
     */
    private void forgetPassword() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<String>();
        final ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("forgotpassword");
        data.add(mobileNumber.getText().toString().trim());
        data.add(ApiConstants.deviceid);
        data.add(devip);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mobile");
        key.add("deviceid");
        key.add("loginip");
        Log.d("new-", data.toString());

        new Thread() {
            public void run() {

                // The request runs off the UI thread and get() waits for its reply, so UI work
                // inside goes through showToast, which posts to the UI thread.
                GetResponce getResponce = new GetResponce(activity, key, data);
                try {
                    String reply = getResponce.execute().get();

                    JSONObject jsonObject = new JSONObject(reply);
                    JSONArray jsonArray = jsonObject.getJSONArray("forgotpassword");
                    JSONObject mJsonObject = jsonArray.getJSONObject(0);
                    // Success is any ResponseCode containing the digit 1, e.g. "1". The server's
                    // ResponseStatus is prefixed with "Toast " so that showToast displays it.
                    if (mJsonObject.getString("ResponseCode").contains("1")) {
                        showToast("Toast " + mJsonObject.getString("ResponseStatus"));
                        // On success a fresh Login is started over this one.
                        startActivity(new Intent(activity, Login.class));

                    } else {
                        progressDialog.dismiss();
                        showToast("Toast " + mJsonObject.getString("ResponseStatus"));
                    }
                } catch (InterruptedException e) {
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    showToast("Toast JSONException");
                }
                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Login request task. Its onPostExecute parses the reply and, on success, chains the operators
     * request using the same shared lists.
     */
    public class LoginVerify extends GetResponce {
        Context ctx;

        /**
         * Keeps ctx so the follow-up GetData uses the same context.
         */
        LoginVerify(Context ctx, ArrayList<String> key, ArrayList<String> data) {
            super(ctx, key, data);
            this.ctx = ctx;


        }

        @Override
        protected void onPostExecute(String result) {


            reslogin = result;
            try {

                // The reply must be an object holding a "login" array. Its first element is read
                // into both jObj and old, so both refer to the same object.
                jObj = new JSONObject(reslogin);
                JSONArray jsonArray = jObj.getJSONArray("login");
                old = new JSONObject();
                jObj = jsonArray.getJSONObject(0);
                old = jsonArray.getJSONObject(0);
                // A ResponseCode containing 1 counts as success. Every listed field must exist, or
                // getString throws and the error dialog is shown instead.
                if (jObj.getString("ResponseCode").contains("1")) {


                    Msrno = jObj.getString("Msrno");
                    Mpin = jObj.getString("TransactionPassword");
                    Mobile = jObj.getString("Mobile");
                    Balance = jObj.getString("Balance");
                    Memberid = jObj.getString("Memberid");
                    Email = jObj.getString("Email");
                    MemberName = jObj.getString("MemberName");
                    MyCode = jObj.getString("MyCode");
                    MemberImage = jObj.getString("MemberImage");
                    aepsbal = jObj.getString("aepsbal");
                    MemberTypeID = jObj.getString("MemberTypeID");
                    editor.putString("Msrno", Msrno);
                    editor.putString("Mpin", Mpin);
                    editor.putString("Mobile", Mobile);
                    editor.putString("Balance", Balance);
                    editor.putString("Memberid", Memberid);
                    editor.putString("Email", Email);
                    editor.putString("MemberName", MemberName);
                    editor.putString("MyCode", MyCode);
                    editor.putString("MemberImage", MemberImage);
                    editor.putString("aepsbal", aepsbal);
                    editor.putString("MemberTypeID", MemberTypeID);
                    // commit writes synchronously, so the values are in preferences before the
                    // next request starts.
                    editor.commit();



                    // Published through ApiConstants, so code that reads mcode sees this member's
                    // code.
                    ApiConstants.mcode = MyCode;
                    // Reuses the shared lists for the operators request; clearing both keeps the
                    // five keys paired with the five values below.
                    data.clear();
                    key.clear();

                    wm = (WifiManager) getSystemService(WIFI_SERVICE);
                    LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                    data.add(ApiConstants.BaseUrl);
                    data.add("optrs");
                    // old is the same element as jObj, so this sends the MyCode value read above.
                    data.add(old.getString("MyCode"));
                    data.add(ApiConstants.deviceid);
                    data.add(LoginIp);

                    key.add("url");
                    key.add("OPERATIONNAME");
                    key.add("mcode");
                    key.add("deviceid");
                    key.add("loginip");

                    new GetData(ctx, key, data).execute();


                } else {
                    // Failure reply: the spinner is hidden and the server's ResponseStatus text is
                    // shown as a toast.
                    progressDialog.dismiss();

                    String jObj_error = jObj.getString("ResponseStatus");

                    Toast.makeText(activity, jObj_error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        demo.showDialog (activity);

                        progressDialog.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Operators and news request. Its reply is saved whole under "resOperators", and its news list
     * is flattened into one string before moving to MPinActivity.
     */
    public class GetData extends GetResponce {

        GetData(Context ctx, ArrayList<String> key, ArrayList<String> data) {
            super(ctx, key, data);

        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String result) {
            System.out.print("................." + result);

            try {

                resOperators = result;

                JSONObject jobj = new JSONObject(resOperators);
                // A reply without a "news" array throws here, so nothing is saved and the error
                // dialog is shown instead of moving on.
                JSONArray newJsonArray = jobj.getJSONArray("news");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds one HTML-style string: items A/x and B/y give "A : x<br><br>B :
                        // y<br><br>". The value is written after each item, so the last write
                        // holds them all. An empty array leaves the stored news unchanged, and a
                        // bad item stops the loop while keeping the items before it.
                        String data = "";
                        try {
                            for (int j = 0; j < newJsonArray.length(); j++) {
                                JSONObject jsonObject2 = newJsonArray.getJSONObject(j);
                                data += jsonObject2.getString("NewsName") + " : " + jsonObject2.getString("NewsDesc") + "<br><br>";
                                editor.putString("news", data);
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The raw operators reply is kept for later parsing.
                editor.putString("resOperators", resOperators);
                editor.commit();
                // Leaves for MPinActivity once the reply is stored.
                startDialog();
            } catch (Exception e) {

                e.printStackTrace();
                progressDialog.dismiss();
                demo.showDialog(activity);
            }

        }


    }

    /**
     * Shows a non-cancelable spinner for 3000 ms and then opens Home. Dismissing it earlier
     * removes the pending runnable, so no navigation happens.
     */
    private void showProgressDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(LayoutInflater.from(activity).inflate(R.layout.progress_bar_dialoge, null));
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The isShowing check stops navigation if the dialog is already gone when the
                // delay ends.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    startActivity(new Intent(activity, Home.class));
                }
            }
        };

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, 3000);
        alertDialog.show();

    }

    /**
     * Posts to the UI thread so background threads can call it. Text containing "Toast" is shown
     * from its first space onward, e.g. "Toast Invalid mobile" shows " Invalid mobile" with a
     * leading space; anything else is only logged.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast.contains("Toast")) {
                    String raw = toast;
                    raw = raw.substring(raw.indexOf(' '));
                    Toast.makeText(activity, raw, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("result", toast);
                }
            }
        });
    }


    /**
     * Login_ViewBinding routes the three clickable views here: sign-up opens SignUp, login checks
     * the fields and sends, and forgot opens the dialog.
     */
    @OnClick({R.id.txt_signUp, R.id.btn_login, R.id.txt_forgot})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.txt_signUp:
                startActivity(new Intent(activity, SignUp.class));
                break;
            case R.id.btn_login:
                validationCheck();
                break;
            case R.id.txt_forgot:
                forgotDialog();
                break;
        }
    }
}
