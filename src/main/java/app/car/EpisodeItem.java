/*
 * Immutable value holding an episode's name, url and line label, with equality and hashing over
 * all three fields.
 */
package app.car;

import kotlin.jvm.internal.Intrinsics;

public final class EpisodeItem {
   public final String line;
   public final String name;
   public final String url;

   public EpisodeItem(String name, String url, String line) {
      super();
      this.name = name;
      this.url = url;
      this.line = line;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof EpisodeItem)) {
         return false;
      } else {
         EpisodeItem item = (EpisodeItem)other;
         // areEqual compares with equals and treats two nulls as equal.
         if (!Intrinsics.areEqual(this.name, item.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.url, item.url)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.line, item.line);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines as (name*31 + url)*31 + line. With field hashes 1, 2 and 3 that gives (31+2)*31+3
      // = 1026.
      int hash = this.name.hashCode() * 31;
      int combined = (hash + this.url.hashCode()) * 31;
      return this.line.hashCode() + combined;
   }

   @Override
   public String toString() {
      return new StringBuilder("EpisodeItem(name=").append(this.name).append(", url=").append(this.url)
              .append(", line=").append(this.line).append(")").toString();
   }
}
