/*
 * Tests the Task API. Tasks.await on the main looper thread must block until another thread
 * completes a CompletableTask. A failure must surface as ExecutionException from await and as
 * TaskExecutionException from getResult. Listeners must run once for the outcome whether added
 * before or after completion, and a completed task must refuse a second outcome.
 */
package app.task;

import static org.junit.Assert.*;

import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

  @Test
  public void awaitOnTheMainThreadReturnsResultOfTaskCompletedFromAnotherThread() throws Exception {
    // Confirms the test runs on the main looper's thread, where await must still work.
    assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
    CompletableTask<String> task = new CompletableTask<>();
    CountDownLatch returned = new CountDownLatch(1);
    Thread main = Thread.currentThread();
    new Thread(() -> {
      try {
        // The delay lets await start blocking before the result arrives.
        Thread.sleep(100);
        task.setResult("done");
        // Still waiting after 10 s: wake the main thread so the test fails instead of hanging.
        if (!returned.await(10, TimeUnit.SECONDS)) {
          main.interrupt();
        }
      } catch (InterruptedException ignored) {
      }
    }).start();
    assertEquals("done", Tasks.await(task));
    // Releases the helper thread once await has returned.
    returned.countDown();
  }

  @Test
  public void awaitOnFailedTaskThrowsExecutionExceptionWithCause() throws Exception {
    Exception cause = new IllegalArgumentException("bad");
    // forException returns a task that has already failed.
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
    // directExecutor runs listeners on the completing thread, so calls fills in synchronously.
    task.addOnSuccessListener(MoreExecutors.directExecutor(), r -> calls.add("success:" + r));
    task.addOnFailureListener(MoreExecutors.directExecutor(), e -> calls.add("failure"));
    assertTrue(calls.isEmpty());
    task.setResult("x");
    task.addOnCompleteListener(t -> calls.add("complete-after"));
    // Listeners run in the order they were added, and the failure listener never runs.
    assertEquals(Arrays.asList("complete-before:x", "success:x", "complete-after"), calls);

    // trySetException reports refusal by returning false, while setResult throws.
    assertFalse(task.trySetException(new Exception()));
    assertThrows(IllegalStateException.class, () -> task.setResult("y"));
    assertEquals("x", task.getResult());

    Exception cause = new Exception("no");
    calls.clear();
    // Each add call returns the task, so the listeners can be chained.
    Tasks.forException(cause)
        .addOnSuccessListener(MoreExecutors.directExecutor(), r -> calls.add("success"))
        .addOnFailureListener(MoreExecutors.directExecutor(), e -> calls.add("failure:" + e.getMessage()));
    assertEquals(Arrays.asList("failure:no"), calls);
  }
}
