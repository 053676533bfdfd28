package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

  @Test
  public void awaitReturnsResultOfTaskCompletedFromAnotherThread() throws Exception {
    CompletableTask<String> task = new CompletableTask<>();
    FutureTask<String> waiter = new FutureTask<>(() -> Tasks.await(task));
    new Thread(waiter).start();
    new Thread(() -> {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
      task.setResult("done");
    }).start();
    // await's listeners run on the main thread, which is this test's looper.
    long end = System.currentTimeMillis() + 10_000;
    while (!waiter.isDone() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals("done", waiter.get(0, TimeUnit.SECONDS));
  }

  @Test
  public void awaitOnFailedTaskThrowsExecutionExceptionWithCause() throws Exception {
    Exception cause = new IllegalArgumentException("bad");
    Task<String> task = Tasks.forException(cause);
    try {
      Tasks.await(task);
      fail();
    } catch (ExecutionException e) {
      assertSame(cause, e.getCause());
    }
    try {
      task.getResult();
      fail();
    } catch (TaskExecutionException e) {
      assertSame(cause, e.getCause());
    }
  }

  @Test
  public void listenersRunOnceForTheirOutcomeWhetherAddedBeforeOrAfterCompletion() {
    List<String> calls = new ArrayList<>();
    CompletableTask<String> task = new CompletableTask<>();
    task.addOnCompleteListener(t -> calls.add("complete-before:" + t.getResult()));
    task.addOnSuccessListener(MoreExecutors.directExecutor(), r -> calls.add("success:" + r));
    task.addOnFailureListener(MoreExecutors.directExecutor(), e -> calls.add("failure"));
    assertTrue(calls.isEmpty());
    task.setResult("x");
    task.addOnCompleteListener(t -> calls.add("complete-after"));
    assertEquals(Arrays.asList("complete-before:x", "success:x", "complete-after"), calls);

    assertFalse(task.trySetException(new Exception()));
    assertThrows(IllegalStateException.class, () -> task.setResult("y"));
    assertEquals("x", task.getResult());

    Exception cause = new Exception("no");
    calls.clear();
    Tasks.forException(cause)
        .addOnSuccessListener(MoreExecutors.directExecutor(), r -> calls.add("success"))
        .addOnFailureListener(MoreExecutors.directExecutor(), e -> calls.add("failure:" + e.getMessage()));
    assertEquals(Arrays.asList("failure:no"), calls);
  }
}
