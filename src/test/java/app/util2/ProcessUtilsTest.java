/*
 * Checks that ProcessUtils.getProcessName equals the process name in the Robolectric application's
 * ApplicationInfo.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {

  @Test
  public void getProcessNameIsTheAppsProcess() {
    assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().processName,
        ProcessUtils.getProcessName());
  }
}
