/*
 * Wraps a string-keyed map of values, with one shared empty instance and a factory that copies
 * another bundle.
 */
package app.ui;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import java.util.Map;

public class TagBundle {
   /**
    * Returned by every emptyBundle call, so any change to its public map would be seen by all
    * holders.
    */
   public static final TagBundle EMPTY = new TagBundle(new ArrayMap<>());
   public final Map<String, Object> values;

   public TagBundle(@NonNull ArrayMap values) {
      this.values = values;
   }

   @NonNull
   public static TagBundle emptyBundle() {
      return EMPTY;
   }

   @NonNull
   public static TagBundle from(@NonNull TagBundle other) {
      ArrayMap map = new ArrayMap<>();
      // Copies keys and values into a fresh ArrayMap, so later changes to other's map do not show
      // here; the value objects themselves are shared.
      for (String key : other.values.keySet()) {
         map.put(key, other.getValue(key));
      }

      return new TagBundle(map);
   }

   public final Object getValue(@NonNull String key) {
      return this.values.get(key);
   }

   @Override
   @NonNull
   public final String toString() {
      // Returns the same fixed text whatever the bundle contains.
      return "android.hardware.camera2.CaptureRequest.setTag.CX";
   }
}
