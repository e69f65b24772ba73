/*
 * Background step of a KeyedTask. It runs onRun, then posts onFinish to the main thread, or posts
 * a TaskErrorRunnable if onRun throws. The finally block frees the key on every exit, so the key
 * can run again.
 */
package app.upsell3;

public final class BackgroundTaskJob implements Runnable {
    public final KeyedTask task;
    public final String key;

    public BackgroundTaskJob(KeyedTask task, String key) {
        this.task = task;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            task.onRun();
            TaskDispatcher.getInstance().postToMain(task::onFinish);
        } catch (Exception e) {
            e.printStackTrace();
            TaskDispatcher.getInstance().postToMain(new TaskErrorRunnable(task, e));
        } finally {
            KeyedTask.runningTasks.remove(key);
        }
    }
}
