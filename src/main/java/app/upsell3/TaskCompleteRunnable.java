/*
 * Runs onRun on the current thread, then posts onFinish to the main thread, with no key release or
 * error handling.
 */
package app.upsell3;


public final class TaskCompleteRunnable implements Runnable {
    public final KeyedTask task;

    public TaskCompleteRunnable(KeyedTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.onRun();
        TaskDispatcher.getInstance().postToMain(task::onFinish);
    }
}
