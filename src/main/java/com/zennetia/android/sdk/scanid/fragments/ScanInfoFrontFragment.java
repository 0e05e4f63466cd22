package com.zennetia.android.sdk.scanid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.scanid.R;
import com.zennetia.android.sdk.scanid.util.Utility;

// Scan ID front side fragment

public final class ScanInfoFrontFragment extends Fragment {

    // Fragment variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String docType;
    private String scanMode;

    // UI elements
    public TextView cardTypeText;
    public TextView errorText;
    /**
     * These fields are public so the host activity can change the text while scanning.
     */
    public  TextView scanText;

    public ScanInfoFrontFragment() {
        // Required empty public constructor
    }

    // Create fragment instance


    public static ScanInfoFrontFragment newInstance(String param1, String param2) {
        ScanInfoFrontFragment fragment = new ScanInfoFrontFragment();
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

    // Create fragment view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanner_info_front, container, false);
    }

    // Initialize the UI elements with ID elements
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize the UI elements with ID elements
        cardTypeText = view.findViewById(R.id.id_card_type_front);
        errorText = view.findViewById(R.id.id_error_front);
        scanText = view.findViewById(R.id.tv_scan_text_front);
        // The card type label is hidden with zero alpha until setIdType names the card.
        cardTypeText.setVisibility(View.GONE);
        // Start some animations
        cardTypeText.setAlpha(0);
        // Set text with specific font
        Typeface gb_medium = Typeface.createFromAsset(getContext().getAssets(),"fonts/GothamMedium.ttf");
        Typeface bold_regular = Typeface.createFromAsset(getContext().getAssets(),"fonts/Gotham_bold_regular.ttf");
        scanText.setTypeface(bold_regular);
        cardTypeText.setTypeface(gb_medium);
        errorText.setTypeface(gb_medium);

        // Add some other UI elements if scan mode is manual
        if(scanMode.equals(Utility.ScanMode.MANUAL.toString())) {
            String alignId = "Align your ID within the box";
            errorText.setText(alignId);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    // Shows the detected card type, fading it in
    public void setIdType(String idType) {
        cardTypeText.setText(idType);
        cardTypeText.setVisibility(View.VISIBLE);
        cardTypeText.animate().alpha(1).setDuration(300);
    }

    // Shows a hint or error under the frame; an empty text hides it
    public void setErrorText(String text) {
        errorText.setText(text);
        errorText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
