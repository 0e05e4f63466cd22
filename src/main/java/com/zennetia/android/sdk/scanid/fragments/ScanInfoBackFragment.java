/*
 * Shows the back-side scan instructions. newInstance stores the document type and scan mode as
 * arguments, and onCreate reads them back. onViewCreated finds the three text views, sets their
 * fonts, fades in a label chosen from the document type, plays the flip animator on the scan text
 * and, in manual mode, shows an alignment hint. The host can later replace the label with
 * setIDType and the hint with setErrorText; both use the views found in onViewCreated, so they
 * must be called only after it has run.
 */
package com.zennetia.android.sdk.scanid.fragments;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.scanid.R;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

// Scan ID back side fragment
public final class ScanInfoBackFragment extends Fragment {

    // Fragment variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String docType;
    /**
     * Both stay null if no arguments were set, and onViewCreated then throws on docType.equals or
     * scanMode.equals.
     */
    private String scanMode;

    // UI elements
    private TextView cardTypeText;
    public TextView errorText;
    private TextView scanText;

    public ScanInfoBackFragment() {
        // Required empty public constructor
    }

    // Create fragment instance
    public static ScanInfoBackFragment newInstance(String param1, String param2) {
        ScanInfoBackFragment fragment = new ScanInfoBackFragment();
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
        return inflater.inflate(R.layout.fragment_scanner_info_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize the UI elements with ID elements
        cardTypeText = view.findViewById(R.id.id_card_type_back);
        errorText = view.findViewById(R.id.id_error_back_side);
        scanText = view.findViewById(R.id.scan_id_back_text);
        cardTypeText.setVisibility(View.GONE);
        // Start some animations
        cardTypeText.setAlpha(0);
        // Set text with specific font
        Typeface gb_medium = Typeface.createFromAsset(getContext().getAssets(),"fonts/GothamMedium.ttf");
        Typeface bold_regular = Typeface.createFromAsset(getContext().getAssets(),"fonts/Gotham_bold_regular.ttf");
        cardTypeText.setTypeface(gb_medium);
        errorText.setTypeface(gb_medium);
        scanText.setTypeface(bold_regular);

        // Set some other text elements
        String text;
        // Each branch compares docType against a Document constant's toString(); a type that
        // matches none leaves the label empty but still fades it in.
        if(docType.equals(Document.ADR.toString())) text = "Aadhaar Card";
        else if(docType.equals(Document.PPT.toString())) text = "Passport Address Page";
        else if(docType.equals(Document.DRV.toString())) text = "Driving Licence";
        else if(docType.equals(Document.VID.toString())) text = "Voter ID Card";
        else if(docType.equals(Document.NID.toString())) text = "National Identity Card";
        else text = "";
        cardTypeText.setText(text);

        // The label starts GONE with alpha 0, so making it visible first and then animating alpha
        // to 1 gives a 300 ms fade-in.
        cardTypeText.setVisibility(View.VISIBLE);
        cardTypeText.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        // Animate scan text
        ObjectAnimator flip = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.flip_view);
        flip.setTarget(scanText);
        flip.setDuration(300);
        flip.setInterpolator(new AccelerateDecelerateInterpolator());
        flip.start();

        // Add some other UI elements if scan mode is manual
        if(scanMode.equals(Utility.ScanMode.MANUAL.toString())) {
            // The hint is shown only in manual mode; in other modes errorText stays as the layout
            // defines it until setErrorText is called.
            String alignId = "Align your ID within the box";
            errorText.setText(alignId);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    // Shows the detected card type
    public void setIDType(String idType) {
        // Unlike setErrorText, there is no empty check here, so an empty idType still makes the
        // label visible.
        cardTypeText.setText(idType);
        cardTypeText.setVisibility(View.VISIBLE);
        cardTypeText.animate().alpha(1).setDuration(300);
    }

    // Shows a hint or error under the frame; an empty text hides it
    public void setErrorText(String text) {
        errorText.setText(text);
        // Visibility is decided after the text is set, so a hint hidden by an empty call comes
        // back with the next non-empty one.
        errorText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
