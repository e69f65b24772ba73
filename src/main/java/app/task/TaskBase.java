package app.task;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Base for a task that carries a version range and an action to run against a database; subclasses
 * supply the action.
 */
public abstract class TaskBase {
    /**
     * The lower version bound of this task.
     */
    public final int minVersion;
    /**
     * The upper version bound of this task.
     */
    public final int maxVersion;

    /**
     * Constructs a new instance of {@code TaskBase}.
     *
     * @param minVersion The lower version bound of this task.
     * @param maxVersion The upper version bound of this task.
     */
    public TaskBase(int minVersion, int maxVersion) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * Executes the task's action.
     *
     * @param database The {@link SupportSQLiteDatabase} the task acts on.
     */
    public abstract void execute(@NonNull SupportSQLiteDatabase database);
}
