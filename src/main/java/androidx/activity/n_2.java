/*
 * Lifecycle owner that also gives callers an OnBackPressedDispatcher for back handling.
 */
package androidx.activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

public interface n_2
extends LifecycleOwner {
    @NonNull
    public OnBackPressedDispatcher getOnBackPressedDispatcher();
}
