/*
 * Wraps one non-null object as a camera Identifier; its equality, hash and text all come from that
 * object.
 */
package app.ui;

import androidx.annotation.NonNull;

import text.MessageBuilder;

public final class Identifier extends androidx.camera.core.impl.Identifier {
   public final Object value;

   public Identifier(Object value) {
      // Null is refused here, so equals, hashCode and toString can use value without checks.
      if (value != null) {
         this.value = value;
      } else {
         throw new NullPointerException("Null value");
      }
   }

   @Override
   public final boolean equals(Object o) {
      boolean result = true;
      if (o == this) {
         return true;
      } else {
         // Any camera Identifier with an equal getValue() counts as equal.
         if (o instanceof androidx.camera.core.impl.Identifier) {
            androidx.camera.core.impl.Identifier other = (androidx.camera.core.impl.Identifier)o;
            if (!this.value.equals(other.getValue())) {
               result = false;
            }
         } else {
            result = false;
         }

         return result;
      }
   }

   @Override
   @NonNull
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final int hashCode() {
      // Example: a value whose hash is 0 gives 1000003. Equal values always give equal results.
      return this.value.hashCode() ^ 1000003;
   }

   @Override
   public final String toString() {
      // Renders as Identifier{value=...}, using the value's own toString.
      return LogStringHelpers.appendObjectAndString(MessageBuilder.newBuilder("Identifier{value="), this.value, "}");
   }
}
