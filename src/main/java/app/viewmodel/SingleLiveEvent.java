package app.viewmodel;

import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent<T> extends MutableLiveData<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // A second observer only triggers a warning; it is still registered.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        // deliver a value only while it is still pending
        super.observe(owner, new Observer<T>() {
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
    public final void setValue(T t) {
        // Set before super.setValue so the wrapper already sees the value as pending.
        pending.set(true);
        super.setValue(t);
    }
}
