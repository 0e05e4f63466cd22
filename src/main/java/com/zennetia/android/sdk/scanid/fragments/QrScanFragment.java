package com.zennetia.android.sdk.scanid.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.scanid.R;
import com.zennetia.android.sdk.scanid.support.DrawCircles;

// QR scanning UI Fragment

public final class QrScanFragment extends Fragment {

    // Fragment varaibles
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String docType;
    private String scanMode;

    // UI elements
    private TextView titleText;
    public TextView subtitleText;
    LinearLayout scanFrame;
    View scanLine;
    public DrawCircles dotView;

    /**
     * Set while setText fades the subtitle in; cleared by QrScanAnimatorListener when that
     * animation ends.
     */
    public boolean animating;

    ValueAnimator lineAnimator;
    private CountDownTimer timer;

    public QrScanFragment() {
        // Required empty public constructor
    }

    // Create fragment instance
    public static QrScanFragment newInstance(String param1, String param2) {
        QrScanFragment fragment = new QrScanFragment();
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
        return inflater.inflate(R.layout.fragment_qrscan_ui, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize the UI elements
        titleText = view.findViewById(R.id.scan_qr_tv1);
        subtitleText = view.findViewById(R.id.scan_qr_tv2);
        scanFrame = view.findViewById(R.id.capture_scan_frame);
        scanLine = view.findViewById(R.id.capture_scan_line);
        dotView = view.findViewById(R.id.dotView);
        // Set text with specific font
        Typeface bold_regular = Typeface.createFromAsset(getContext().getAssets(),"fonts/Gotham_bold_regular.ttf");
        Typeface gb_medium = Typeface.createFromAsset(getContext().getAssets(),"fonts/GothamMedium.ttf");
        titleText.setTypeface(bold_regular);
        subtitleText.setTypeface(gb_medium);
        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
        // Set scan frame visible
        scanFrame.setVisibility(View.VISIBLE);
        // The dots and subtitle start transparent; setText fades them in.
        dotView.setAlpha(0);
        subtitleText.setAlpha(0);
        // Start blinking the scan line once the frame has been laid out

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener waits for the first layout pass so the animator starts on a
                // measured scan line. It removes itself so the animator is created only once.
                scanFrame.getViewTreeObserver().addOnGlobalLayoutListener(

                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Animate scan line
                                lineAnimator = ObjectAnimator.ofFloat(scanLine, "alpha", 0.0f, 1f).setDuration(300);
                                lineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                // With INFINITE and REVERSE the line blinks 0 to 1 to 0 every 600
                                // ms until it is cancelled.
                                lineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                lineAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                lineAnimator.start();
                                scanFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        });


        // A single 500 ms countdown works as a delay: the title shows half a second after the view
        // is created.
        timer = new CountDownTimer(500,500) {

            @Override
            public void onTick(long l) {
            }

            // Show the title text
            @Override
            public void onFinish() {
                titleText.setVisibility(View.VISIBLE);
            }
        }.start();

    }

    // Shows the subtitle (e.g. "Aadhaar QR") and fades it in with the dots, once
    public void setText(String text) {
        subtitleText.setText(text);
        subtitleText.setVisibility(View.VISIBLE);
        if (!animating && subtitleText.getAlpha() < 1) {
            animating = true;
            dotView.animate().alpha(1).setDuration(300);
            subtitleText.animate().alpha(1).setDuration(300).setListener(new QrScanAnimatorListener(this));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The blink holds the scan line; a new view starts its own in onViewCreated.
        if(lineAnimator != null) lineAnimator.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled only here, so it and the blink keep running while stopped. The
        // view references are not cleared.
        if(timer != null) timer.cancel();
        if(lineAnimator != null) lineAnimator.cancel();
    }
}
