/*
 * Returning true marks each touch handled, so the view's own onTouchEvent never runs.
 */
package cardinput;

import android.view.MotionEvent;
import android.view.View;

public final class NoTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // consume every touch
        return true;
    }
}
