package app.address2;

import android.util.Log;

import androidx.lifecycle.d0_2;
import androidx.lifecycle.e0_2;
import androidx.lifecycle.w_2;

import java.util.concurrent.atomic.AtomicBoolean;

// Hands each value set through l() to the observer once only.
public final class SingleLiveEvent<T> extends d0_2<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void l(T t) {
        this.pending.set(true);
        super.l(t);
    }

    @Override
    public final void e(w_2 owner, final e0_2<? super T> observer) {
        // This only logs a warning. The second observer is still registered, but the shared flag
        // lets just one of them receive each value.
        if (this.c > 0) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.e(owner, new e0_2<T>() {
            @Override
            public final void onChanged(T t) {
                // The flag is cleared here, so redelivery of the same value, as on a new
                // subscription, is skipped.
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }
}
