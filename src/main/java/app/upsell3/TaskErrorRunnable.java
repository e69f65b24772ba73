/*
 * Posted to the main thread by BackgroundTaskJob when a task's onRun throws; it keeps only the
 * task.
 */
package app.upsell3;

public final class TaskErrorRunnable implements Runnable {
    public final KeyedTask task;

    public TaskErrorRunnable(KeyedTask task, Exception e) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Failures are not reported further.
    }
}
