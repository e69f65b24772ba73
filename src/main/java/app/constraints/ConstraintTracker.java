package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.controllers.ConstraintListener;
import app.taskexecutor.TaskExecutor;
import app.taskexecutor.ThreadPoolTaskExecutor;
import androidx.work.Logger;

public abstract class ConstraintTracker<T> {
    public static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

    public final Context appContext;
    public final TaskExecutor taskExecutor;

    public final Object lock = new Object();
    public final LinkedHashSet<ConstraintListener<T>> listeners = new LinkedHashSet<>();
    public T currentState;

    public ConstraintTracker(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        // The application context is kept so that a tracker never holds on to an Activity or other
        // short-lived context.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Sets the tracked state and, if it changed, notifies a copy of the current listeners
     * on the task executor.
     *
     * @param newState The new state to use.
     */
    public final void setState(T newState) {
        synchronized (lock) {
            // Covers both the null case and value equality, so an unchanged state causes no
            // notification.
            if (currentState == newState || (currentState != null && currentState.equals(newState))) {
                return;
            }
            currentState = newState;

            // The copy is taken under the lock, so listeners added or removed later do not affect
            // this notification.
            final List<ConstraintListener<T>> listenersCopy = new ArrayList<>(listeners);
            final T stateToNotify = currentState;
            ((ThreadPoolTaskExecutor) taskExecutor).executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (ConstraintListener<T> listener : listenersCopy) {
                        listener.onConstraintChanged(stateToNotify);
                    }
                }
            });
        }
    }

    /**
     * Returns the current state synchronously.
     */
    public abstract T readState();

    /**
     * Starts tracking changes for the constraints the tracker is monitoring
     */
    public abstract void startTracking();

    /**
     * Stops tracking changes for the constraints the tracker is monitoring
     */
    public abstract void stopTracking();
}
