/*
 * Checks that RowType.fromValue inverts getValue for each type and gives BODY for an unknown value
 * such as 99.
 */
package app.schedule.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RowTypeTest {

  @Test
  public void fromValueMapsViewTypesBackAndFallsBackToBody() {
    for (RowType type : RowType.values()) {
      assertEquals(type, RowType.Companion.fromValue(type.getValue()));
    }
    assertEquals(RowType.BODY, RowType.Companion.fromValue(99));
  }
}
