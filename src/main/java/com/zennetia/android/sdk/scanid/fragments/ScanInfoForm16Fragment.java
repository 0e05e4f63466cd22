package com.zennetia.android.sdk.scanid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.scanid.R;

//Fragment for scanning Form 16, ID card fragment to display Scan ID instruction text

public final class ScanInfoForm16Fragment extends Fragment {

    // Fragment variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String docType;
    private String scanMode;

    // UI elements
    public TextView instructionText;
    /**
     * These fields are public so the host can fill in and show the instructions.
     */
    public FrameLayout instructionLayout;

    public ScanInfoForm16Fragment() {
        // Required empty public constructor
    }

    // Create fragment instance
    public static ScanInfoForm16Fragment newInstance(String param1, String param2) {
        ScanInfoForm16Fragment fragment = new ScanInfoForm16Fragment();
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
        return inflater.inflate(R.layout.fragment_scanner_info_front_form_16, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI elements
        instructionText = view.findViewById(R.id.tv_instruction);
        instructionLayout = view.findViewById(R.id.fl_instructions);

        // Set text with specific font
        Typeface book_regular = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Gotham_book_regular.otf");
        // The typeface is set here on instructionText and its layout is hidden at once. Only
        // outside code makes the instructions visible.
        instructionText.setTypeface(book_regular);
        // Hide the instructions
        instructionLayout.setVisibility(View.GONE);
    }
}
