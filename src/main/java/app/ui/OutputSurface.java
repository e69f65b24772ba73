/*
 * Immutable value made of a Surface, its Size and an int image format, extending the camera
 * library's OutputSurface. The constructor refuses a null surface or size. equals, hashCode and
 * toString all use the three fields.
 */
package app.ui;

import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import text.MessageBuilder;

public final class OutputSurface extends androidx.camera.core.impl.OutputSurface {
   public final Surface surface;
   public final Size size;
   public final int imageFormat;

   public OutputSurface(Surface surface, Size size, int imageFormat) {
      // surface is checked before size, so when both are null the message names surface.
      if (surface != null) {
         this.surface = surface;
         if (size != null) {
            this.size = size;
            this.imageFormat = imageFormat;
         } else {
            throw new NullPointerException("Null size");
         }
      } else {
         throw new NullPointerException("Null surface");
      }
   }

   @Override
   public final boolean equals(Object o) {
      boolean result = true;
      if (o == this) {
         return true;
      } else if (o instanceof androidx.camera.core.impl.OutputSurface) {
         androidx.camera.core.impl.OutputSurface other = (androidx.camera.core.impl.OutputSurface)o;
         if (!this.surface.equals(other.getSurface()) || !this.size.equals(other.getSize()) || this.imageFormat != other.getImageFormat()) {
            result = false;
         }

         return result;
      } else {
         return false;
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
   public final Surface getSurface() {
      return this.surface;
   }

   @Override
   public final int hashCode() {
      // Three-field 1000003 multiply-and-XOR hash. The format is XORed in last, so two surfaces
      // that differ only in format, for example 1 and 3, get hashes that differ only in bit 1.
      return ((this.surface.hashCode() ^ 1000003) * 1000003 ^ this.size.hashCode()) * 1000003 ^ this.imageFormat;
   }

   @Override
   public final String toString() {
      // The builder, filled up to "imageFormat=", gets the int and the closing brace from
      // appendIntAndString.
      return LogStringHelpers.appendIntAndString(MessageBuilder.newBuilder("OutputSurface{surface=").append(this.surface).append(", size=").append(this.size).append(", imageFormat="), this.imageFormat, "}");
   }
}
