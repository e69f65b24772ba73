package app.viewmodel;

import androidx.lifecycle.v0_2;

/**
 * Holds one public flag, false until some caller sets it.
 */
public final class StateViewModel extends v0_2 {
    public boolean changed;
}
