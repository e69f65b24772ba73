/*
 * Back-invoked callback registered with the platform. The target must be a Runnable for kind 0 and
 * an AppCompatDelegateImpl for any other kind, or the cast in onBackInvoked fails.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AppCompatDelegateImpl;

public final class m_2
implements OnBackInvokedCallback {
    public final int a;
    public final Object b;

    public m_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    // Kind 0 runs the target runnable, any other kind notifies the appcompat delegate.
    @Override
    public final void onBackInvoked() {
        switch (this.a) {
            case 0: {
                ((Runnable)this.b).run();
                return;
            }
            default: {
                ((AppCompatDelegateImpl)this.b).T();
                return;
            }
        }
    }
}
