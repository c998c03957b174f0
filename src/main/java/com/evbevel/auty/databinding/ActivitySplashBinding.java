/*
 * Holds the views of the splash layout, each found by id once in the constructor. inflate adds the
 * root to a parent only when asked, and bind casts the root to FrameLayout.
 */
package com.evbevel.auty.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_splash.xml. */
public final class ActivitySplashBinding {
    private final FrameLayout rootView;
    public final ImageView imageA;
    public final ImageView imageB;
    public final View glow;
    public final ImageView logo;
    public final TextView title;
    public final TextView splashText;
    public final View progressLine;

    private ActivitySplashBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.imageA = rootView.findViewById(R.id.imageA);
        this.imageB = rootView.findViewById(R.id.imageB);
        this.glow = rootView.findViewById(R.id.glow);
        this.logo = rootView.findViewById(R.id.logo);
        this.title = rootView.findViewById(R.id.title);
        // splashText is not a separate view but the same TextView as title, so text set through
        // either name shows in one place.
        this.splashText = title;
        this.progressLine = rootView.findViewById(R.id.progressLine);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySplashBinding bind(View view) {
        // A root that is not a FrameLayout fails this cast with ClassCastException.
        return new ActivitySplashBinding((FrameLayout) view);
    }
}
