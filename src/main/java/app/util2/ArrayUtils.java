/*
 * Provides linear membership tests for int arrays and object arrays. Each treats a null array as
 * containing nothing.
 */
package app.util2;

import com.google.common.base.Objects;

public final class ArrayUtils {
   /**
    * Compares with == and returns at the first match.
    */
   public static boolean contains(int[] values, int value) {
      if (values != null) {
         int index = 0;

         for(int length = values.length; index < length; ++index) {
            if (values[index] == value) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A null array counts as empty. Elements are compared with Objects.equal, and the method
    * returns at the first match.
    */
   public static <T> boolean containsElement(T[] values, T value) {
      int length;
      if (values != null) {
         length = values.length;
      } else {
         length = 0;
      }

      int index = 0;

      // The outer loop runs only once. The inner loop either returns on a match or ends when index
      // reaches length, and then false is returned.
      while(true) {
         while(index < length) {
            if (Objects.equal(values[index], value)) {
               if (index >= 0) {
                  return true;
               }
            } else {
               ++index;
            }
         }

         return false;
      }
   }
}
