/*
 * Playback quality choice that pairs a display label with a maximum video height, compared and
 * hashed by both fields.
 */
package app.car;

import kotlin.jvm.internal.Intrinsics;

public final class QualityOption {
   public final String label;
   public final int maxHeight;

   public QualityOption(String label, int maxHeight) {
      super();
      this.label = label;
      this.maxHeight = maxHeight;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof QualityOption)) {
         return false;
      } else {
         QualityOption option = (QualityOption)other;
         if (!Intrinsics.areEqual(this.label, option.label)) {
            return false;
         } else {
            // Two options with the same label but different heights are different values.
            return this.maxHeight == option.maxHeight;
         }
      }
   }

   @Override
   public int hashCode() {
      // Integer.hashCode returns the int itself, so a label hash of 10 with maxHeight 720 gives
      // 310 + 720 = 1030.
      return this.label.hashCode() * 31 + Integer.hashCode(this.maxHeight);
   }

   @Override
   public String toString() {
      return "QualityOption(label=" + this.label + ", maxHeight=" + this.maxHeight + ')';
   }
}
