/*
 * Lazily builds one process-wide holder of four constraint trackers, each given the same context
 * and task executor. Because getInstance is synchronized on the class, concurrent first calls
 * still create a single holder.
 */
package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import app.taskexecutor.TaskExecutor;

/**
 * Holds a shared set of {@link ConstraintTracker} objects.
 */
public final class ConstraintTrackers {
    public static ConstraintTrackers instance;

    public BatteryChargingTracker batteryChargingTracker;
    public BatteryNotLowTracker batteryNotLowTracker;
    public StorageNotLowTracker storageNotLowTracker;
    public NetworkStateTracker networkStateTracker;

    public ConstraintTrackers(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        // Every tracker gets the application context, so the shared holder does not retain a
        // caller's shorter-lived context.
        context = context.getApplicationContext();

        batteryChargingTracker = new BatteryChargingTracker(context, taskExecutor);
        batteryNotLowTracker = new BatteryNotLowTracker(context, taskExecutor);
        networkStateTracker = new NetworkStateTracker(context, taskExecutor);
        storageNotLowTracker = new StorageNotLowTracker(context, taskExecutor);
    }

    @NonNull
    public static synchronized ConstraintTrackers getInstance(Context context, TaskExecutor taskExecutor) {
        // Only the first call's context and executor are used; later calls return that same
        // instance and ignore their arguments.
        if (instance == null) {
            instance = new ConstraintTrackers(context, taskExecutor);
        }

        return instance;
    }
}
