/*
 * Tests callback registration and getDone in this package's Futures against a future that the test
 * completes itself. recorder() logs each call into a list, a success as "success:" plus the value
 * and a failure as the throwable itself, so a test can compare the whole sequence of calls. The
 * direct executor runs a callback on the completing thread, so the list can be checked right after
 * set.
 */
package h3;

import static org.junit.Assert.*;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FuturesTest {

  /** A ListenableFuture completed by the test. */
  static final class Settable<V> extends AbstractFuture<V> {
    /**
     * AbstractFuture's set and setException are protected; overriding them as public lets the
     * tests complete the future.
     */
    @Override public boolean set(V value) { return super.set(value); }
    @Override public boolean setException(Throwable t) { return super.setException(t); }
  }

  static FutureCallback<Object> recorder(List<Object> calls) {
    return new FutureCallback<Object>() {
      @Override public void onSuccess(Object result) { calls.add("success:" + result); }
      @Override public void onFailure(Throwable t) { calls.add(t); }
    };
  }

  @Test
  public void addCallbackCallsOnSuccessOnceTheFutureCompletes() {
    List<Object> calls = new ArrayList<>();
    Settable<String> future = new Settable<>();
    Futures.addCallback(future, recorder(calls), MoreExecutors.directExecutor());
    assertTrue(calls.isEmpty());
    future.set("v");
    assertEquals(Arrays.asList("success:v"), calls);
  }

  @Test
  public void addCallbackHandsTheUnwrappedCauseToOnFailureOnly() {
    List<Object> calls = new ArrayList<>();
    Settable<String> future = new Settable<>();
    Exception cause = new Exception("boom");
    // The future fails before the callback is added, so the callback runs during registration. The
    // list must hold the cause object itself and no success entry.
    future.setException(cause);
    Futures.addCallback(future, recorder(calls), MoreExecutors.directExecutor());
    assertEquals(Arrays.asList(cause), calls);
  }

  @Test
  public void getDoneRefusesAnUnfinishedFuture() throws Exception {
    Settable<String> future = new Settable<>();
    // On a pending future getDone throws IllegalStateException instead of blocking.
    assertThrows(IllegalStateException.class, () -> Futures.getDone(future));
    future.set("v");
    assertEquals("v", Futures.getDone(future));
  }
}
