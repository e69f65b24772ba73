package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.w_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent<T> extends d0_2<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void e(w_2 owner, Observer<? super T> observer) {
        // A second observer only triggers a warning; it is still registered.
        if (c > 0) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        // deliver a value only while it is still pending
        super.e(owner, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                // The first wrapper to run clears pending, so any other observer skips the same
                // value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public final void l(T t) {
        // Set before super.l so the wrapper already sees the value as pending.
        pending.set(true);
        super.l(t);
    }
}
