/*
 * Immutable live channel entry holding a name, a stream url and a group label, compared by all
 * three. ChannelAdapter relies on this equality to find a channel's index in the full list.
 */
package app.car;

import kotlin.jvm.internal.Intrinsics;

public final class LiveChannel {
   public final String group;
   public final String name;
   public final String url;

   public LiveChannel(String name, String url, String group) {
      super();
      this.name = name;
      this.url = url;
      this.group = group;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LiveChannel)) {
         return false;
      } else {
         LiveChannel channel = (LiveChannel)other;
         // areEqual compares with equals and counts two nulls as equal.
         if (!Intrinsics.areEqual(this.name, channel.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.url, channel.url)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.group, channel.group);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines as (name*31 + url)*31 + group. Field hashes 5, 7 and 9 give (155+7)*31+9 = 5031.
      int hash = this.name.hashCode() * 31;
      int combined = (hash + this.url.hashCode()) * 31;
      return this.group.hashCode() + combined;
   }

   @Override
   public String toString() {
      return new StringBuilder("LiveChannel(name=").append(this.name).append(", url=").append(this.url)
              .append(", group=").append(this.group).append(")").toString();
   }
}
