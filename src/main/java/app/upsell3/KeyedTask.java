/*
 * Base for background jobs deduplicated by key. runOnce returns at once while a key is registered.
 * Otherwise it calls onPrepare on the calling thread, queues a BackgroundTaskJob and records the
 * task until that job removes the key.
 */
package app.upsell3;

import java.util.concurrent.ConcurrentHashMap;

public abstract class KeyedTask {
    public static ConcurrentHashMap runningTasks;

    public void onPrepare() {}
    public abstract void onRun();
    public abstract void onFinish();

    public final void runOnce(String key){
        synchronized (KeyedTask.class) {

            if (runningTasks == null) {
                runningTasks = new ConcurrentHashMap();
            }
            // A null key throws NullPointerException, because ConcurrentHashMap rejects null keys.
            if (runningTasks.get(key) != null) {
                KeyedTask prevTask = (KeyedTask) runningTasks.get(key);
                return;
            }
            onPrepare();
            TaskDispatcher.getInstance().postToBackground(new BackgroundTaskJob(this, key));
            runningTasks.put(key, this);
        }
    }
}
