package app.task;

import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;

/**
 * Helper class for creating and using Tasks.
 *
 */
public final class Tasks {

  /** Creates a {@link Task} that is resolved with exception. */
  public static <ResultT> Task<ResultT> forException(Exception e) {
    CompletableTask<ResultT> task = new CompletableTask<>();
    task.setException(e);
    return task;
  }

  /** Creates a {@link Task} that is resolved with the result value. */
  public static <ResultT> Task<ResultT> forResult(ResultT result) {
    CompletableTask<ResultT> task = new CompletableTask<>();
    task.setResult(result);
    return task;
  }

  @Nullable
  private static <ResultT> ResultT getResult(Task<ResultT> task)
      throws ExecutionException {
    if (task.isSuccessful()) {
      return task.getResult();
    }
    throw new ExecutionException(task.getException());
  }

  private static void addCallbacks(Task task, CompletionListener completionListener) {
    // Run on the completing thread, so a wait on the main thread is not left waiting for itself.
    task.addOnSuccessListener(TaskExecutors.DEFAULT, completionListener);
    task.addOnFailureListener(TaskExecutors.DEFAULT, completionListener);
  }

  /**
   * Blocks the calling thread until the task completes, then returns its result or throws
   * ExecutionException wrapping the task's exception. A task that is already complete returns at
   * once without adding listeners.
   */
  public static <ResultT> ResultT await(Task<ResultT> task)
      throws InterruptedException, ExecutionException {
    Preconditions.checkNotNull(task, "Task must not be null");
    if (task.isComplete()) {
      return getResult(task);
    }

    BlockingCompletionListener completionListener = new BlockingCompletionListener();
    // The same listener is added for both success and failure, so either outcome releases the
    // wait.
    addCallbacks(task, completionListener);
    completionListener.await();
    return getResult(task);
  }
}
