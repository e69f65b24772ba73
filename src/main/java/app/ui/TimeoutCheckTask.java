/*
 * Enforces the surface-list deadline on the executor. If the combined future is still pending, it
 * fails the completer with a TimeoutException that names the timeout, then cancels that future.
 */
package app.ui;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeoutException;

public final class TimeoutCheckTask implements Runnable {
   public final ListenableFuture future;
   public final CallbackToFutureAdapter.Completer callback;
   public final long timeoutMillis;

   public TimeoutCheckTask(ListenableFuture future, CallbackToFutureAdapter.Completer callback, long timeoutMillis) {
      this.future = future;
      this.callback = callback;
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public final void run() {
      ListenableFuture future = this.future;
      CallbackToFutureAdapter.Completer callback = this.callback;
      long timeoutMillis = this.timeoutMillis;
      // A future that has already finished is left to SurfaceListCallback to handle.
      if (!future.isDone()) {
         // The completer is failed before the cancel, so a failure callback triggered by the
         // cancel finds the completer already finished.
         callback.setException(new TimeoutException(SpecialEffectsUtils.concatLong("Cannot complete surfaceList within ", timeoutMillis)));
         future.cancel(true);
      }
   }
}
