/*
 * Sets the JVM default locale to each sample and checks isHolidayRegion. Japanese language and the
 * Japan, US, Korea and Lithuania samples are in, while France, the UK and plain English are out.
 */
package holiday;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionCheckerTest {
  /**
   * The locale is captured when the test instance is built and restored after each test, because
   * Locale.setDefault is JVM-wide and would leak into later tests.
   */
  private final Locale saved = Locale.getDefault();

  @After
  public void restore() {
    Locale.setDefault(saved);
  }

  @Test
  public void holidayRegionIsJapaneseOrAListedCountry() {
    Locale[] yes = {Locale.JAPAN, Locale.JAPANESE, Locale.US, Locale.KOREA, new Locale("lt", "LT")};
    for (Locale locale : yes) {
      Locale.setDefault(locale);
      assertTrue(locale.toString(), RegionChecker.instance.isHolidayRegion());
    }
    Locale[] no = {Locale.FRANCE, Locale.UK, Locale.ENGLISH};
    for (Locale locale : no) {
      Locale.setDefault(locale);
      assertFalse(locale.toString(), RegionChecker.instance.isHolidayRegion());
    }
  }
}
