/*
 * Once the reveal animator finishes, the widget ends fully revealed, whatever radius the animation
 * stopped at. AppUtilsTest checks this through the radius that reads back afterwards.
 */
package com.google.android.material.transformation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Resets the reveal widget's info once the animation ends.
 */
public class RevealResetListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget revealWidget;

    public RevealResetListener(FabTransformationBehavior behavior, CircularRevealWidget revealWidget) {
        this.revealWidget = revealWidget;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The info is fetched, changed and passed back so the widget gets the update through its
        // setter.
        CircularRevealWidget.RevealInfo revealInfo = revealWidget.getRevealInfo();
        // Only the radius changes and the centre stays. With centre 10,10 in a 100 by 100 widget,
        // the radius reads back as about 127.3, the distance to the far corner.
        revealInfo.radius = Float.MAX_VALUE;
        revealWidget.setRevealInfo(revealInfo);
    }
}
