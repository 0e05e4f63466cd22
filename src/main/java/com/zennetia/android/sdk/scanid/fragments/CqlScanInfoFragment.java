/*
 * Shows the timed instruction text over the CQL front-side scan. newInstance stores the document
 * type and scan mode as arguments, and onCreate reads them back. onViewCreated hides the label,
 * gives it a font and starts a ten-second CountDownTimer that swaps the label text at set ticks
 * and, at one tick, asks the host IDScannerActivity to run its animation. The timer is the only
 * state kept across lifecycle calls: onStop and onDestroy both cancel it, and since it is built
 * only in onViewCreated, a fragment that is stopped and started again does not restart it.
 */
package com.zennetia.android.sdk.scanid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.scanid.R;
import com.zennetia.android.sdk.scanid.activities.IDScannerActivity;

// Scan ID front side fragment for CQL
public final class CqlScanInfoFragment extends Fragment {

    // Fragment variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * docType and scanMode are read from the arguments in onCreate and stay null when no arguments
     * were set.
     */
    private String docType;
    private String scanMode;
    /**
     * Created in onViewCreated and set to null once cancelled, so the second cancel in onDestroy
     * after onStop is skipped.
     */
    private CountDownTimer timer;

    public CqlScanInfoFragment() {
        // Required empty public constructor
    }

    // Create fragment instance
    public static CqlScanInfoFragment newInstance(String param1, String param2) {
        CqlScanInfoFragment fragment = new CqlScanInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Extract information regarding document type and scanning mode
            docType = getArguments().getString(ARG_PARAM1);
            scanMode = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanner_info_front_cql, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI elements
        TextView cardTypeText = view.findViewById(R.id.id_card_type_cql);

        // FOR CQL ONLY
        cardTypeText.setVisibility(View.GONE);
        // Set text with specific font
        Typeface gb_medium = Typeface.createFromAsset(getContext().getAssets(),"fonts/GothamMedium.ttf");
        cardTypeText.setTypeface(gb_medium);

        // Animate the text, for 10 secs
        timer = new CountDownTimer(10000,1000) {

            // After a certain time, change the animation text
            @Override
            public void onTick(long l) {
                // l counts down from just under 10000 in steps of about 1000, and l / 1000
                // truncates, so this value rises by one per tick: l = 7990 gives 10 - 7 = 3.
                int remainingSeconds = (int) (10 - l/1000);

                // Each branch runs only on the tick whose value matches exactly, so in time order
                // the label shows the scan text at 2, the wait text at 6 and the focus text at 9.
                if(remainingSeconds == 2) {
                    cardTypeText.setText(R.string.cql_scan_text);
                    cardTypeText.setVisibility(View.VISIBLE);
                    cardTypeText.animate()
                            .alpha(1)
                            .setDuration(500)
                            .setInterpolator(new AnticipateOvershootInterpolator());
                }

                if(remainingSeconds == 6) {
                    cardTypeText.setText(R.string.cql_scan_wait_text);
                    cardTypeText.setVisibility(View.VISIBLE);
                    cardTypeText.animate()
                            .alpha(1)
                            .setDuration(500)
                            .setInterpolator(new AnticipateOvershootInterpolator());
                }

                if (remainingSeconds == 9){
                    // getActivity() is null once the fragment is detached; the cast assumes the
                    // host is IDScannerActivity and throws ClassCastException otherwise.
                    if(getActivity() != null) ((IDScannerActivity)getActivity()).animateGDForCQL();
                    cardTypeText.animate().alpha(0).setDuration(100);
                    cardTypeText.setText(R.string.cql_focus_text1);
                    cardTypeText.animate()
                            .alpha(1)
                            .setDuration(1000)
                            .setInterpolator(new AnticipateOvershootInterpolator());
                }
            }

            // Do nothing
            @Override
            public void onFinish() {}
        };
        timer.start(); // Start the timer
    }

    // Cancel timer onStop
    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
