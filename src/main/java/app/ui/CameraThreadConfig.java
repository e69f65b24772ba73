/*
 * Holds the executor and Handler that camera work runs on, as an immutable value extending the
 * library's CameraThreadConfig. The constructor refuses nulls. equals and hashCode depend on both
 * fields, so two configs are equal exactly when their members are equal.
 */
package app.ui;

import android.os.Handler;

import androidx.annotation.NonNull;

import text.MessageBuilder;

import java.util.concurrent.Executor;

public final class CameraThreadConfig extends androidx.camera.core.impl.CameraThreadConfig {
   public final Executor cameraExecutor;
   public final Handler schedulerHandler;

   public CameraThreadConfig(Executor cameraExecutor, Handler schedulerHandler) {
      // cameraExecutor is checked first, so when both are null the message names it.
      if (cameraExecutor != null) {
         this.cameraExecutor = cameraExecutor;
         if (schedulerHandler != null) {
            this.schedulerHandler = schedulerHandler;
         } else {
            throw new NullPointerException("Null schedulerHandler");
         }
      } else {
         throw new NullPointerException("Null cameraExecutor");
      }
   }

   @Override
   public final boolean equals(Object o) {
      boolean result = true;
      if (o == this) {
         return true;
      } else if (!(o instanceof androidx.camera.core.impl.CameraThreadConfig)) {
         return false;
      } else {
         androidx.camera.core.impl.CameraThreadConfig other = (androidx.camera.core.impl.CameraThreadConfig)o;
         // Each field is compared with its own equals method.
         if (!this.cameraExecutor.equals(other.getCameraExecutor()) || !this.schedulerHandler.equals(other.getSchedulerHandler())) {
            result = false;
         }

         return result;
      }
   }

   @Override
   @NonNull
   public final Executor getCameraExecutor() {
      return this.cameraExecutor;
   }

   @Override
   @NonNull
   public final Handler getSchedulerHandler() {
      return this.schedulerHandler;
   }

   @Override
   public final int hashCode() {
      // Uses the same 1000003 multiply-and-XOR scheme as the other value classes, applied to two
      // fields.
      return (this.cameraExecutor.hashCode() ^ 1000003) * 1000003 ^ this.schedulerHandler.hashCode();
   }

   @Override
   public final String toString() {
      // Produces CameraThreadConfig{cameraExecutor=..., schedulerHandler=...}, using each object's
      // own toString.
      StringBuilder sb = MessageBuilder.newBuilder("CameraThreadConfig{cameraExecutor=");
      sb.append(this.cameraExecutor);
      sb.append(", schedulerHandler=");
      sb.append(this.schedulerHandler);
      sb.append("}");
      return sb.toString();
   }
}
