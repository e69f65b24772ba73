/*
 * Declares how a camera object is created for a use case type and an int. It also holds a factory
 * that does nothing, a nested initializer that builds a CameraInitResult from a Context, and the
 * four use case kinds.
 */
package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.camera.core.InitializationException;

import app.camera.CameraInitResult;

public interface CameraFactory {
   /**
    * Shared factory whose createCamera returns null for every input.
    */
   CameraFactory NO_OP_FACTORY = new CameraFactory() {
      @Override
      public final androidx.camera.core.impl.f_2 createCamera(@NonNull CameraFactory.UseCaseType useCaseType, int value) {
         return null;
      }
   };

   androidx.camera.core.impl.f_2 createCamera(@NonNull CameraFactory.UseCaseType useCaseType, int value);

   public interface CameraInitializer {
      @NonNull
      CameraInitResult initialize(@NonNull Context context) throws InitializationException;
   }

   public static enum UseCaseType {
      IMAGE_CAPTURE,
      PREVIEW,
      IMAGE_ANALYSIS,
      VIDEO_CAPTURE;

      private UseCaseType() {
      }
   }
}
