/*
 * Only the view is held, and the animated value is never read, so one listener can be added to any
 * animator that drives the view's drawing. invalidate() only schedules a redraw for the next
 * frame.
 */
package com.google.android.material.transformation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Invalidates the view on every animation frame so it redraws with the current animated state.
 */
public class InvalidateOnUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final View view;

    public InvalidateOnUpdateListener(FabTransformationBehavior behavior, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        view.invalidate();
    }
}
