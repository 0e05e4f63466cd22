/*
 * Collects name, mobile, email and password and posts them through GetResponce with operation
 * "signup", the device id and the Wi-Fi IP address. The request and the parsing of its reply run
 * on a new thread so the UI thread does not wait; the toast and finish go back through
 * runOnUiThread. The reply must be JSON whose "signup" array holds, in its first object,
 * ResponseCode and ResponseStatus.
 */
package com.AlleRo.Activity;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.AlleRo.R;
import com.AlleRo.Utills.ApiConstants;
import com.AlleRo.Utills.GetResponce;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers a new member with operation "signup", posted the way Login posts; shows the server's
 * ResponseStatus and goes back to Login on success.
 */
public class SignUp extends AppCompatActivity {

    private EditText etName, etMobile, etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    private void signUp() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // key and data are parallel lists: entry i of key names entry i of data, and index 0 holds
        // the URL, which GetResponce uses as the target instead of sending it as a field.
        final ArrayList<String> key = new ArrayList<String>();
        final ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("signup");
        data.add(etName.getText().toString().trim());
        data.add(etMobile.getText().toString().trim());
        data.add(etEmail.getText().toString().trim());
        // Only the password is left untrimmed, so leading or trailing spaces stay part of it.
        data.add(etPassword.getText().toString());
        data.add(ApiConstants.deviceid);
        data.add(Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("name");
        key.add("mobile");
        key.add("email");
        key.add("password");
        key.add("deviceid");
        key.add("loginip");

        new Thread() {
            public void run() {
                String status;
                boolean success = false;
                try {
                    // On failure GetResponce returns text such as "exception" instead of JSON, so
                    // parsing throws and the catch shows reply_unreadable.
                    JSONObject reply = new JSONObject(new GetResponce(SignUp.this, key, data).execute().get())
                            .getJSONArray("signup").getJSONObject(0);
                    // Success is a substring test: "1", or any code containing the digit 1 such as
                    // "10", counts.
                    success = reply.getString("ResponseCode").contains("1");
                    status = reply.getString("ResponseStatus");
                } catch (Exception e) {
                    status = getString(R.string.reply_unreadable);
                }
                final String message = status;
                final boolean done = success;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SignUp.this, message, Toast.LENGTH_LONG).show();
                        if (done) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
