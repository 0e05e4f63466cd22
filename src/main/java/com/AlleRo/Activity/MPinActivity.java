/*
 * Gates Home behind the MPIN: the button compares the trimmed input with the "Mpin" value in the
 * sharedlogin preferences and opens Home only on an exact match.
 */
package com.AlleRo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.AlleRo.R;

/**
 * Asks for the MPIN that Login stored as "Mpin" in the sharedlogin preferences, then opens Home.
 */
public class MPinActivity extends AppCompatActivity {

    private EditText etMpin;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        etMpin = findViewById(R.id.et_mpin);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        findViewById(R.id.btn_mpin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mpin = etMpin.getText().toString().trim();
                if (TextUtils.isEmpty(mpin)) {
                    Toast.makeText(MPinActivity.this, R.string.please_enter_mpin, Toast.LENGTH_SHORT).show();
                } else if (!mpin.equals(sharedPreferences.getString("Mpin", ""))) {
                    Toast.makeText(MPinActivity.this, R.string.wrong_mpin, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(MPinActivity.this, Home.class));
                    // Finishing drops this screen from the back stack, so Back from Home does not
                    // return to the MPIN prompt.
                    finish();
                }
            }
        });
    }
}
