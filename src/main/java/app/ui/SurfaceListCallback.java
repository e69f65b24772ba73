/*
 * Finishes a surface-list request once the combined future settles. On success, the list is copied
 * into the completer, with nulls dropped if requested. On failure, the completer gets an empty
 * unmodifiable list. In both cases the pending timeout task is cancelled.
 */
package app.ui;

import androidx.annotation.NonNull;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.camera.core.impl.utils.futures.FutureCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public final class SurfaceListCallback implements FutureCallback {
   public final boolean removeNulls;
   public final CallbackToFutureAdapter.Completer completer;
   public final ScheduledFuture timeoutFuture;

   public SurfaceListCallback(boolean removeNulls, CallbackToFutureAdapter.Completer completer, ScheduledFuture timeoutFuture) {
      this.removeNulls = removeNulls;
      this.completer = completer;
      this.timeoutFuture = timeoutFuture;
   }

   @Override
   public final void onFailure(@NonNull Throwable error) {
      this.completer.set(Collections.unmodifiableList(Collections.emptyList()));
      // Cancelling the scheduled task after completing keeps the deadline check from running
      // later.
      this.timeoutFuture.cancel(true);
   }

   @Override
   public final void onSuccess(Object result) {
      List list = (List)result;
      // Works on a copy, so removing nulls leaves the incoming list unchanged.
      ArrayList surfaces = new ArrayList<>(list);
      if (this.removeNulls) {
         surfaces.removeAll(Collections.singleton(null));
      }

      this.completer.set(surfaces);
      this.timeoutFuture.cancel(true);
   }
}
