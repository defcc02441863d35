package c.c.a.b.z;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Invalidates the view on every animation frame so it redraws with the current animated state.
 */
public class a_2 implements ValueAnimator.AnimatorUpdateListener {

    public final View a;

    public a_2(FabTransformationBehavior behavior, View view) {
        this.a = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        a.invalidate();
    }
}
