package c.c.a.b.z;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

/**
 * Declares only the inflation constructor; everything else comes from CircularRevealCardView.
 */
public class d extends CircularRevealCardView {
    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
