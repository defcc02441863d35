/*
 * Added to a reveal animator, it sets overlayDrawable at start and clears it at end, so the
 * overlay exists only while the animation runs. The same drawable is reused on every start, and
 * after each run the widget holds no overlay.
 */
package com.google.android.material.transformation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Shows the overlay drawable on the reveal widget only while the animation runs.
 */
public class RevealOverlayListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget revealWidget;
    public final Drawable overlayDrawable;

    public RevealOverlayListener(FabTransformationBehavior behavior, CircularRevealWidget revealWidget, Drawable overlayDrawable) {
        this.revealWidget = revealWidget;
        this.overlayDrawable = overlayDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An ended animation clears the overlay. A cancelled one does too, because Animator also
        // calls onAnimationEnd after a cancel.
        revealWidget.setCircularRevealOverlayDrawable(null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The overlay is set here rather than in the constructor, so the widget shows none until
        // the animator actually starts.
        revealWidget.setCircularRevealOverlayDrawable(overlayDrawable);
    }


}
