/*
 * Resolves a CallbackToFutureAdapter future to the list of surfaces produced by several input
 * futures, subject to a deadline. attachCompleter combines the inputs, schedules a
 * TimeoutDispatchTask after timeoutMillis, and ties cancellation of the outer future to the
 * combined one. It then registers a SurfaceListCallback, which completes the outer future and
 * cancels the timeout.
 */
package app.ui;

import app.callback.FutureCanceller;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SurfaceListWaiter implements CallbackToFutureAdapter.Resolver {
   public final List surfaceFutures;
   public final ScheduledExecutorService scheduler;
   public final Executor executor;
   public final long timeoutMillis;
   public final boolean removeNulls;

   public SurfaceListWaiter(ArrayList surfaceFutures, ScheduledExecutorService scheduler, Executor executor, long timeoutMillis, boolean removeNulls) {
      this.surfaceFutures = surfaceFutures;
      this.scheduler = scheduler;
      this.executor = executor;
      this.timeoutMillis = timeoutMillis;
      this.removeNulls = removeNulls;
   }

   @Override
   public final String attachCompleter(CallbackToFutureAdapter.Completer completer) {
      List surfaceFutures = this.surfaceFutures;
      ScheduledExecutorService scheduler = this.scheduler;
      Executor executor = this.executor;
      long timeoutMillis = this.timeoutMillis;
      boolean removeNulls = this.removeNulls;
      // With successfulAsList, an input that fails or is cancelled contributes a null entry
      // instead of failing the whole list; removeNulls decides whether those entries are kept.
      ListenableFuture allSurfaces = Futures.successfulAsList(surfaceFutures);
      // The scheduler only fires the deadline; the check itself is handed to executor, the same
      // executor that runs the result callback.
      ScheduledFuture timeoutFuture = scheduler.schedule(new TimeoutDispatchTask(executor, allSurfaces, completer, timeoutMillis), timeoutMillis, TimeUnit.MILLISECONDS);
      FutureCanceller canceller = new FutureCanceller(allSurfaces, 1);
      // Cancelling the completer's future cancels the combined future too.
      completer.addCancellationListener(canceller, executor);

      Futures.addCallback(allSurfaces, new SurfaceListCallback(removeNulls, completer, timeoutFuture), executor);
      // The returned text labels the adapter's future in its debug description.
      return "surfaceList";
   }
}
