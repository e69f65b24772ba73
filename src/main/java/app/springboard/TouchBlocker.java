package app.springboard;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch so it never reaches the views underneath.
 */
public final class TouchBlocker
        implements View.OnTouchListener {

    public final int kind;

    public TouchBlocker(int kind) {
        this.kind = kind;
    }

    @Override
    final public boolean onTouch(View v, MotionEvent event) {
        // Every value of kind returns true, so each touch is consumed and never reaches views
        // underneath.
        switch (kind) {
            case 0:
                return true;
            default:
                return true;
        }
    }
}
