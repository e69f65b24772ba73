/*
 * Runs AsyncTasks on an explicit executor, by default the shared AsyncTask thread pool, so tasks
 * run in parallel rather than in the serial default queue.
 */
package app.log;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

@SuppressLint("NewApi")
public final class AsyncTaskExecutor {
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        execute(AsyncTask.THREAD_POOL_EXECUTOR, task, params);
    }

    public static <P> void execute(Executor executor, AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(executor, params);
    }

}
