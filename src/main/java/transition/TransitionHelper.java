package transition;

import android.transition.Slide;
import android.view.Gravity;

/**
 * Window transitions of the half-screen calendar pickers, which slide in from and out to the
 * bottom edge.
 */
public final class TransitionHelper {

    private TransitionHelper() {
    }

    /** Exit transition: the screen slides down out of view. */
    public static Slide createSlideDownAnim() {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        slide.excludeTarget(android.R.id.navigationBarBackground, true);
        return slide;
    }

    /** Enter transition: the screen slides up into view. */
    public static Slide createSlideUpAnim() {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        slide.excludeTarget(android.R.id.navigationBarBackground, true);
        return slide;
    }
}
