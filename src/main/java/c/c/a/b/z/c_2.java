package c.c.a.b.z;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Resets the reveal widget's info once the animation ends.
 */
public class c_2 extends AnimatorListenerAdapter {

    public final CircularRevealWidget a;

    public c_2(FabTransformationBehavior behavior, CircularRevealWidget revealWidget) {
        this.a = revealWidget;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The info is fetched, changed and passed back so the widget gets the update through its
        // setter.
        CircularRevealWidget.RevealInfo revealInfo = a.getRevealInfo();
        revealInfo.radius = Float.MAX_VALUE;
        a.setRevealInfo(revealInfo);
    }
}
