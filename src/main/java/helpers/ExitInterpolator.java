package helpers;

import android.view.animation.Interpolator;

/**
 * Plays an entry animation backwards: the free-prints screen reuses its opening scale animation
 * to shrink away when the user leaves.
 */
public final class ExitInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0f - input;
    }
}
