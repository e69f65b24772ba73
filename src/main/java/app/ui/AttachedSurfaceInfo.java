/*
 * Describes one surface already attached to a camera as an immutable value: its surface
 * configuration, image format, size and an optional target frame rate. The generated subclass
 * supplies the fields, null checks, equality and hashing.
 */
package app.ui;

import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.SurfaceConfig;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AttachedSurfaceInfo {
   @NonNull
   public static AttachedSurfaceInfo create(@NonNull SurfaceConfig surfaceConfig, int imageFormat, @NonNull Size size, Range<Integer> targetFrameRate) {
      return new AutoValue_AttachedSurfaceInfo(surfaceConfig, imageFormat, size, targetFrameRate);
   }

   public abstract int getImageFormat();

   @NonNull
   public abstract Size getSize();

   @NonNull
   public abstract SurfaceConfig getSurfaceConfig();

   /**
    * May be null; the constructor checks surfaceConfig and size but not this value.
    */
   public abstract Range<Integer> getTargetFrameRate();
}
