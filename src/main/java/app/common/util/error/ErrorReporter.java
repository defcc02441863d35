/*
 * Both helpers are static and keep no state. toastLength is passed straight to Toast.makeText, as
 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package app.common.util.error;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a caught exception's message to the user.
 */
public class ErrorReporter {

    public static void report(Throwable e, Context context, int toastLength) {
        Toast.makeText(context, e.getMessage(), toastLength).show();
    }

    /**
     * The capacity a message needs: the text plus n more characters.
     */
    public static int sizeHint(String s, int n) {
        // "abc" with n = 2 gives 5.
        return s.length() + n;
    }
}
