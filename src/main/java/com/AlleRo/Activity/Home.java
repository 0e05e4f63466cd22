package com.AlleRo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.AlleRo.Fragments.AepsHome;
import com.AlleRo.R;
import com.lantelio.videoidkyc.ui.init.InitActivity;
import com.lantelio.videoidkyc.ui.init.VideoIdKycInitRequest;
import com.lantelio.ocrsdk.OcrSdkModuleFactory;

import java.util.UUID;

/**
 * The screen after the MPIN: hosts the AEPS balances and bank details, and starts the KYC SDK for
 * the logged-in member.
 */
public class Home extends AppCompatActivity {

    private static final int REQUEST_KYC = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new AepsHome()).commit();
        }
        findViewById(R.id.btn_kyc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startKyc();
            }
        });
    }

    // The client credentials are settings (system properties "vikyc.clientCode" and
    // "vikyc.apiKey"); by default those of the stand-in KYC server in stubs/.
    private void startKyc() {
        SharedPreferences member = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        VideoIdKycInitRequest request = new VideoIdKycInitRequest.Builder(
                System.getProperty("vikyc.clientCode", "ALLERO"),
                System.getProperty("vikyc.apiKey", "allero-kyc-test-key"),
                "KYC", UUID.randomUUID().toString(), "")
                .customerId(member.getString("Memberid", ""))
                .mobile(member.getString("Mobile", ""))
                .email(member.getString("Email", ""))
                .plmaRequired("NO")
                .moduleFactory(OcrSdkModuleFactory.newInstance())
                .build();
        startActivityForResult(new Intent(this, InitActivity.class).putExtra(InitActivity.INIT_REQUEST, request), REQUEST_KYC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_KYC || data == null) {
            return;
        }
        String outcome = resultCode == RESULT_OK
                ? getString(R.string.kyc_done, data.getStringExtra(InitActivity.RESULT))
                : getString(R.string.kyc_failed, data.getIntExtra(InitActivity.ERROR_CODE, 0),
                        data.getStringExtra(InitActivity.ERROR_MESSAGE));
        new AlertDialog.Builder(this).setMessage(outcome).setPositiveButton(android.R.string.ok, null).show();
    }
}
