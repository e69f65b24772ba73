package androidx.activity;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

public final class c_2 implements g3.b_2.b_3 {
    public final int a;
    public final Object b;

    /**
     * The kind decides the cast in a(); an owner of the wrong type fails there with
     * ClassCastException, not at construction.
     */
    public c_2(Object owner, int kind) {
        this.a = kind;
        this.b = owner;
    }

    // Kind 0 saves the activity's state, any other kind saves the SavedStateHandle owner's state.
    @Override
    public final Bundle a() {
        switch (this.a) {
            case 0: {
                return ComponentActivity.a0((ComponentActivity)this.b);
            }
            default: {
                return SavedStateHandle.a((SavedStateHandle)this.b);
            }
        }
    }
}
