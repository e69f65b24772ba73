package app.taskmanager.dao;

import app.tasks2.TaskInfo;

/**
 * Stores a task state as its code: ENQUEUED 0, RUNNING 1, SUCCEEDED 2, FAILED 3, CANCELLED 4. The
 * queries of the task tables name these codes ("state=0", "state NOT IN (2, 3, 4)").
 */
public final class TaskStateConverters {

    private TaskStateConverters() {
    }

    public static int stateToInt(TaskInfo.TaskState state) {
        return state.ordinal();
    }

    public static TaskInfo.TaskState intToState(int code) {
        return TaskInfo.TaskState.values()[code];
    }
}
