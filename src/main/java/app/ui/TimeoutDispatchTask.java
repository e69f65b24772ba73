/*
 * Runs on the scheduler when the deadline passes and only forwards the work. It submits a
 * TimeoutCheckTask, carrying the same future, completer and timeout, to the executor, so the check
 * runs on the same executor as the result callback.
 */
package app.ui;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class TimeoutDispatchTask implements Runnable {
   public final Executor executor;
   public final ListenableFuture future;
   public final CallbackToFutureAdapter.Completer callback;
   public final long timeoutMillis;

   public TimeoutDispatchTask(Executor executor, ListenableFuture future, CallbackToFutureAdapter.Completer callback, long timeoutMillis) {
      this.executor = executor;
      this.future = future;
      this.callback = callback;
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public final void run() {
      this.executor.execute(new TimeoutCheckTask(this.future, this.callback, this.timeoutMillis));
   }
}
