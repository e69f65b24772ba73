/*
 * Implements the value type declared by AttachedSurfaceInfo. The constructor rejects a null
 * surfaceConfig or size with NullPointerException and stores all four values. equals, hashCode and
 * toString each read the same four fields, so two instances with equal fields act as the same map
 * key.
 */
package app.ui;

import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.SurfaceConfig;

import text.MessageBuilder;

public final class AutoValue_AttachedSurfaceInfo extends AttachedSurfaceInfo {
   public final SurfaceConfig surfaceConfig;
   public final int imageFormat;
   public final Size size;
   public final Range<Integer> targetFrameRate;

   public AutoValue_AttachedSurfaceInfo(SurfaceConfig surfaceConfig, int imageFormat, Size size, Range<Integer> targetFrameRate) {
      // surfaceConfig is checked before size, so when both are null the message names
      // surfaceConfig.
      if (surfaceConfig != null) {
         this.surfaceConfig = surfaceConfig;
         this.imageFormat = imageFormat;
         if (size != null) {
            this.size = size;
            // targetFrameRate is stored even when null; equals and hashCode treat null as a value
            // of its own.
            this.targetFrameRate = targetFrameRate;
         } else {
            throw new NullPointerException("Null size");
         }
      } else {
         throw new NullPointerException("Null surfaceConfig");
      }
   }

   @Override
   public final boolean equals(Object o) {
      boolean result = true;
      if (o == this) {
         return true;
      } else if (!(o instanceof AttachedSurfaceInfo)) {
         return false;
      } else {
         AttachedSurfaceInfo other = (AttachedSurfaceInfo)o;
         if (this.surfaceConfig.equals(other.getSurfaceConfig()) && this.imageFormat == other.getImageFormat() && this.size.equals(other.getSize())) {
            Range<Integer> frameRate = this.targetFrameRate;
            // Null-safe frame-rate comparison: two nulls match, and null never matches a non-null
            // range.
            if (frameRate == null) {
               if (other.getTargetFrameRate() != null) {
                  result = false;
               }
            } else {
               result = frameRate.equals(other.getTargetFrameRate());
            }
         } else {
            result = false;
         }

         return result;
      }
   }

   @Override
   public final int getImageFormat() {
      return this.imageFormat;
   }

   @Override
   @NonNull
   public final Size getSize() {
      return this.size;
   }

   @Override
   @NonNull
   public final SurfaceConfig getSurfaceConfig() {
      return this.surfaceConfig;
   }

   @Override
   public final Range<Integer> getTargetFrameRate() {
      return this.targetFrameRate;
   }

   @Override
   public final int hashCode() {
      // Folds in each field with multiplier 1000003 and XOR: surfaceConfig's hash XOR 1000003,
      // times 1000003, XOR imageFormat, times 1000003, XOR size's hash. Int overflow simply wraps
      // around.
      int hash = ((this.surfaceConfig.hashCode() ^ 1000003) * 1000003 ^ this.imageFormat) * 1000003 ^ this.size.hashCode();
      Range<Integer> frameRate = this.targetFrameRate;
      int frameRateHash;
      if (frameRate == null) {
         // A null frame rate contributes 0, which keeps hashCode consistent with equals treating
         // two nulls as equal.
         frameRateHash = 0;
      } else {
         frameRateHash = frameRate.hashCode();
      }

      return hash * 1000003 ^ frameRateHash;
   }

   @Override
   public final String toString() {
      // Gives AttachedSurfaceInfo{surfaceConfig=..., imageFormat=..., size=...,
      // targetFrameRate=...}, and a null frame rate prints as null.
      StringBuilder sb = MessageBuilder.newBuilder("AttachedSurfaceInfo{surfaceConfig=");
      sb.append(this.surfaceConfig);
      sb.append(", imageFormat=");
      sb.append(this.imageFormat);
      sb.append(", size=");
      sb.append(this.size);
      sb.append(", targetFrameRate=");
      sb.append(this.targetFrameRate);
      sb.append("}");
      return sb.toString();
   }
}
