package c.c.a.b.z;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

/**
 * Declares only the inflation constructor; everything else comes from CircularRevealFrameLayout.
 */
public class e extends CircularRevealFrameLayout {
    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
