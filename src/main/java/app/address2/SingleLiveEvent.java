/*
 * A LiveData in which each setValue raises a pending flag and the first wrapped observer that sees
 * the change clears it. Because of this, a value is not handed out again when an observer
 * resubscribes or its lifecycle restarts.
 */
package app.address2;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

// Hands each value set through setValue() to the observer once only.
public final class SingleLiveEvent<T> extends MutableLiveData<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void setValue(T t) {
        this.pending.set(true);
        super.setValue(t);
    }

    @Override
    public final void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            // This is only a warning. With several observers, the first whose callback runs clears
            // pending, and the others skip that value.
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                // compareAndSet checks and clears the flag in one atomic step, so each setValue
                // lets exactly one delivery through.
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }
}
