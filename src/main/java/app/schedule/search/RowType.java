/*
 * Enumerates the kinds of row a search list can hold, each with a fixed integer code. The adapter
 * uses that code as its RecyclerView view type, and the companion maps a code back to its
 * constant.
 */
package app.schedule.search;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum RowType {
   HEADER(0),
   FOOTER(1),
   SECTION(2),
   BODY(3);

   public static final RowType.Companion Companion = new RowType.Companion(null);
   private final int value;

   private RowType(int value) {
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      // Unknown values fall back to BODY.
      public final RowType fromValue(int value) {
         RowType[] types = RowType.values();
         int length = types.length;

         Object found;
         int index;
         for(index = 0; index < length; ++index) {
            RowType type = types[index];
            // Scans the constants in declaration order and returns the first whose code matches.
            // For example, fromValue(0) yields HEADER, while a code such as 7 matches none and
            // reaches the BODY fallback below.
            if (type.getValue() == value) {
               found = type;
               return found == null ? RowType.BODY : (RowType)found;
            }
         }

         found = null;
         return found == null ? RowType.BODY : (RowType)found;
      }
   }
}
