/*
 * Immutable set of three sizes, read back as the analysis, preview and record sizes. create builds
 * the instance through CaptionAlignConsumer from its three arguments.
 */
package app.ui;

import android.util.Size;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SurfaceSizeDefinition {
   @NonNull
   public static SurfaceSizeDefinition create(@NonNull Size firstSize, @NonNull Size secondSize, @NonNull Size thirdSize) {
      return new CaptionAlignConsumer(firstSize, secondSize, thirdSize);
   }

   @NonNull
   public abstract Size getAnalysisSize();

   @NonNull
   public abstract Size getPreviewSize();

   @NonNull
   public abstract Size getRecordSize();
}
