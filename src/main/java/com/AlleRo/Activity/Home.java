package com.AlleRo.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.AlleRo.Fragments.AepsHome;
import com.AlleRo.R;

/**
 * The screen after the MPIN: hosts the AEPS balances and bank details.
 */
public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new AepsHome()).commit();
        }
    }
}
