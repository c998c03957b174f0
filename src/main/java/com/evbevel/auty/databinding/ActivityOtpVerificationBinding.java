/*
 * Holds the views of the OTP verification layout, each found by id once when the binding is built.
 * inflate never lets the inflater attach the view; it adds the root to the parent itself only when
 * asked. bind then casts the root to LinearLayout and runs the lookups.
 */
package com.evbevel.auty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevel.auty.R;

/**
 * View binding of res/layout/activity_otp_verification.xml. The resend link is one view: the
 * countdown writes its text ({@code timerText}) and its clickability gates the resend
 * ({@code resendButton}).
 */
public final class ActivityOtpVerificationBinding {
    private final LinearLayout rootView;
    public final View backButton;
    public final TextView phoneText;
    public final EditText otpDigit1;
    public final EditText otpDigit2;
    public final EditText otpDigit3;
    public final EditText otpDigit4;
    public final EditText otpDigit5;
    public final EditText otpDigit6;
    public final Button verifyButton;
    public final ProgressBar progressBar;
    public final TextView timerText;
    public final View resendButton;

    private ActivityOtpVerificationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, and the field then stays null.
        this.backButton = rootView.findViewById(R.id.backButton);
        this.phoneText = rootView.findViewById(R.id.phoneText);
        this.otpDigit1 = rootView.findViewById(R.id.otpDigit1);
        this.otpDigit2 = rootView.findViewById(R.id.otpDigit2);
        this.otpDigit3 = rootView.findViewById(R.id.otpDigit3);
        this.otpDigit4 = rootView.findViewById(R.id.otpDigit4);
        this.otpDigit5 = rootView.findViewById(R.id.otpDigit5);
        this.otpDigit6 = rootView.findViewById(R.id.otpDigit6);
        this.verifyButton = rootView.findViewById(R.id.verifyButton);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.timerText = rootView.findViewById(R.id.timerText);
        // No separate view is looked up: both fields hold the same object, so setting isClickable
        // through timerText also changes resendButton.
        this.resendButton = timerText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityOtpVerificationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityOtpVerificationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_otp_verification, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityOtpVerificationBinding bind(View view) {
        // A root that is not a LinearLayout fails this cast with ClassCastException.
        return new ActivityOtpVerificationBinding((LinearLayout) view);
    }
}
