package androidx.activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.w_2;

public interface n_2
extends w_2 {
    /**
     * Implementers must return a non-null dispatcher.
     */
    @NonNull
    public OnBackPressedDispatcher getOnBackPressedDispatcher();
}
