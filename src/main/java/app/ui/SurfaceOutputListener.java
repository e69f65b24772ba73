/*
 * Contract for an object that receives a Surface with an int, a resolution and a SurfaceListener.
 * By default, close does nothing and the termination future is already complete with null, unless
 * an implementer overrides them.
 */
package app.ui;

import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

public interface SurfaceOutputListener {
   void attachSurface(@NonNull Surface surface, int value);

   default void close() {
   }

   @NonNull
   default ListenableFuture<Void> getTerminationFuture() {
      return Futures.immediateFuture(null);
   }

   void setResolution(@NonNull Size size);

   void setSurfaceListener(@NonNull SurfaceListener listener);
}
