/*
 * Holds one changed flag that lives as long as the ViewModel.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public final class StateViewModel extends ViewModel {
    public boolean changed;
}
