/*
 * Consumer whose kind, fixed at construction, chooses the target that receives accepted values.
 * The target is cast on every call, so the kind and the object passed in must agree.
 */
package androidx.activity;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import b1.w_2;

public final class k_2 implements o1.a_2 {
    public final int a;
    public final Object b;

    public k_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    // Kind 0 serves the back dispatcher, 1 the activity's configuration, others the fragment manager.
    @Override
    public final void accept(Object object) {
        switch (this.a) {
            case 0: {
                OnBackPressedDispatcher onBackPressedDispatcher = (OnBackPressedDispatcher)this.b;
                // Kind 0 ignores the accepted value and acts only when l1.a_2.isAtLeastT returns
                // true.
                if (!l1.a_2.isAtLeastT()) return;
                onBackPressedDispatcher.c();
                return;
            }
            case 1: {
                FragmentActivity.c0((FragmentActivity)this.b, (Configuration)object);
                return;
            }
            default: {
                FragmentManager fragmentManager = (FragmentManager)this.b;
                w_2 info = (w_2)object;
                // The fragment manager handles info.a only after its O check passes.
                if (!fragmentManager.O()) return;
                fragmentManager.r(info.a, false);
                return;
            }
        }
    }
}
