/*
 * Lazily created singleton that posts runnables either to the main looper or to one background
 * HandlerThread started on first use. The background thread has a single looper, so its work runs
 * one runnable at a time in posting order.
 */
package app.upsell3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class TaskDispatcher {
    public static volatile TaskDispatcher instance;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static TaskDispatcher getInstance(){
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    instance = new TaskDispatcher();
                }
            }
        }
        return instance;
    }

    public final void postToMain(Runnable run){
        try {
            if (mainHandler != null){
                mainHandler.post(run);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void postToBackground(Runnable run){
        synchronized (this) {
            // If the thread or handler cannot be created, backgroundHandler stays null. The post
            // below then throws, the catch prints it, and the runnable is not run.
            if (backgroundHandler == null) {
                try {
                    backgroundThread = new HandlerThread("FP-background_Urgent", 9);
                    backgroundThread.start();
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            backgroundHandler.post(run);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
