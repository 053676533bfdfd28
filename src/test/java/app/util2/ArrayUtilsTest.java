/*
 * Tests ArrayUtils.contains on int arrays and containsElement on object arrays, with a null array
 * treated as holding nothing.
 */
package app.util2;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayUtilsTest {

  @Test
  public void containsFindsIntValuesAndTreatsNullAsEmpty() {
    assertTrue(ArrayUtils.contains(new int[] {3, 5, 7}, 7));
    assertFalse(ArrayUtils.contains(new int[] {3, 5, 7}, 4));
    assertFalse(ArrayUtils.contains(null, 0));
  }

  @Test
  public void containsElementComparesByEquality() {
    // new String("b") is a distinct instance, so finding it needs equals rather than identity; the
    // null element must match null.
    String[] values = {"a", null, new String("b")};
    assertTrue(ArrayUtils.containsElement(values, "b"));
    assertTrue(ArrayUtils.containsElement(values, null));
    assertFalse(ArrayUtils.containsElement(values, "c"));
    assertFalse(ArrayUtils.containsElement((String[]) null, "a"));
  }
}
