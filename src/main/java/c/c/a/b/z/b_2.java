package c.c.a.b.z;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Shows the overlay drawable on the reveal widget only while the animation runs.
 */
public class b_2 extends AnimatorListenerAdapter {

    public final CircularRevealWidget a;
    public final Drawable b;

    public b_2(FabTransformationBehavior behavior, CircularRevealWidget revealWidget, Drawable overlayDrawable) {
        this.a = revealWidget;
        this.b = overlayDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An ended animation clears the overlay. A cancelled one does too, because Animator also
        // calls onAnimationEnd after a cancel.
        a.setCircularRevealOverlayDrawable(null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        a.setCircularRevealOverlayDrawable(b);
    }


}
