/*
 * Holds the views of the email verification layout, found by id once in the constructor. Three
 * button fields name one button and two progress fields name one progress bar, so callers may use
 * any of these names for the same view.
 */
package com.evbevel.auty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_verificar_correo.xml. */
public final class ActivityVerificarCorreoBinding {
    private final LinearLayout rootView;
    public final TextView emailText;
    public final MaterialButton continueButton;
    public final MaterialButton btnVerificarEmail;
    public final MaterialButton verifyButton;
    public final MaterialButton resendButton;
    public final TextView changeEmail;
    public final ProgressBar loader;
    public final ProgressBar progressBar;

    private ActivityVerificarCorreoBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.emailText = rootView.findViewById(R.id.emailText);
        this.continueButton = rootView.findViewById(R.id.continueButton);
        // btnVerificarEmail and verifyButton are the same MaterialButton as continueButton:
        // disabling it under one name disables it under all three.
        this.btnVerificarEmail = continueButton;
        this.verifyButton = continueButton;
        this.resendButton = rootView.findViewById(R.id.resendButton);
        this.changeEmail = rootView.findViewById(R.id.changeEmail);
        this.loader = rootView.findViewById(R.id.loader);
        // progressBar and loader are one view, so showing either shows both.
        this.progressBar = loader;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityVerificarCorreoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityVerificarCorreoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_verificar_correo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A root that is not a LinearLayout fails this cast with ClassCastException.
     */
    public static ActivityVerificarCorreoBinding bind(View view) {
        return new ActivityVerificarCorreoBinding((LinearLayout) view);
    }
}
