package topics.futures;

import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicsManagerFuturesTest {

  @Test
  public void createIsNullWhereTheTopicsApiIsUnavailable() {
    // This host reports no AdServices extension, so there is no Topics API.
    assertNull(TopicsManagerFutures.create(RuntimeEnvironment.getApplication()));
  }
}
