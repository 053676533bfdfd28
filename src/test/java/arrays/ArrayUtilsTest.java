/*
 * Checks two array helpers: an array made from a sample keeps its component type and the requested
 * length, and the from/to check accepts a from index equal to the size but rejects one past it.
 */
package arrays;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayUtilsTest {

  @Test
  public void newArrayOfSameTypeKeepsTheComponentType() {
    Integer[] made = ArrayUtilsKt.newArrayOfSameType(new Integer[] {1}, 3);
    assertEquals(Integer.class, made.getClass().getComponentType());
    assertEquals(3, made.length);
  }

  @Test
  public void checkFromToIndexAllowsSizeButNotBeyond() {
    ArrayUtilsKt.checkFromToIndex(4, 4);
    assertThrows(IndexOutOfBoundsException.class, () -> ArrayUtilsKt.checkFromToIndex(5, 4));
  }
}
