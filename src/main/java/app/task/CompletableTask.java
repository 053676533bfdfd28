/*
 * A Task whose outcome is set once from outside, through setResult, setException or their try
 * variants, and which then hands itself to a CallbackQueue of listener registrations. Completion
 * flag, result and exception are read and written only under lock. Each setter flips the flag
 * inside the lock and calls dispatch only after releasing it. Adding a listener enqueues its
 * registration and, if the task is already complete, dispatches at once, so a listener added after
 * completion still triggers a dispatch.
 */
package app.task;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

final class CompletableTask<ResultT> extends Task<ResultT> {
  @GuardedBy("lock")
  private boolean isCompleted;

  @GuardedBy("lock")
  private Object result;

  @GuardedBy("lock")
  private Exception exception;

  private final Object lock = new Object();
  private final CallbackQueue listenerQueue = new CallbackQueue();

  @GuardedBy("lock")
  private final void ensureComplete() {
    Preconditions.checkState(isCompleted, "Task is not yet complete");
  }

  @GuardedBy("lock")
  private final void ensureNotComplete() {
    Preconditions.checkState(!isCompleted, "Task is already complete");
  }

  /**
   * Reads the flag under the lock but dispatches outside it; while the task is pending this does
   * nothing, because the completing setter performs the dispatch later.
   */
  private final void notifyListenersIfComplete() {
    synchronized (lock) {
      if (!isCompleted) {
        return;
      }
    }
    listenerQueue.dispatch(this);
  }

  /**
   * The listener always goes through TaskExecutors.DEFAULT, because this overload takes no
   * executor.
   */
  @Override
  public final Task<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
    Executor forExecutor = TaskExecutors.DEFAULT;
    listenerQueue.enqueue(new CompleteRegistration(forExecutor, listener));
    notifyListenersIfComplete();
    return this;
  }

  @Override
  public final Task<ResultT> addOnFailureListener(@NonNull Executor forExecutor, @NonNull OnFailureListener failureListener) {
    listenerQueue.enqueue(new FailureRegistration(forExecutor, failureListener));
    notifyListenersIfComplete();
    return this;
  }

  @Override
  public final Task<ResultT> addOnSuccessListener(@NonNull Executor forExecutor, @NonNull OnSuccessListener<? super ResultT> successListener) {
    listenerQueue.enqueue(new SuccessRegistration(forExecutor, successListener));
    notifyListenersIfComplete();
    return this;
  }

  @Override
  public final Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  @Override
  public final ResultT getResult() {
    // Throws if the task is not yet complete, and a failed task rethrows its exception wrapped in
    // TaskExecutionException, so callers check isSuccessful first to avoid that.
    synchronized (lock) {
      ensureComplete();
      if (exception != null) {
        throw new TaskExecutionException(exception);
      }
      return (ResultT) result;
    }
  }


  /** 完成フラグ取得 */
  @Override
  public final boolean isComplete() {
    synchronized (lock) {
      return isCompleted;
    }
  }

  /** 成功フラグ取得 */
  @Override
  public final boolean isSuccessful() {
    synchronized (lock) {
      return isCompleted && (exception == null);
    }
  }

  /**
   * A second completion fails through Preconditions.checkState. Use trySetException when a race with
   * another completer is possible.
   */
  public final void setException(@Nullable Exception exception) {
    // A null exception still marks the task complete; isSuccessful then reports true and getResult
    // returns the unset, null result.
    synchronized (lock) {
      ensureNotComplete();
      isCompleted = true;
      this.exception = exception;
    }
    listenerQueue.dispatch(this);
  }

  public final void setResult(ResultT result) {
    synchronized (lock) {
      ensureNotComplete();
      isCompleted = true;
      this.result = result;
    }
    listenerQueue.dispatch(this);
  }

  /**
   * Returns false without touching any state once complete, so among racing completers only the
   * first wins and only it dispatches.
   */
  public final boolean trySetException(@NonNull Exception exception) {
    synchronized (lock) {
      if (isCompleted) {
        return false;
      }
      isCompleted = true;
      this.exception = exception;
    }
    listenerQueue.dispatch(this);
    return true;
  }

  public final boolean trySetResult(@Nullable ResultT result) {
    synchronized (lock) {
      if (isCompleted) {
        return false;
      }
      isCompleted = true;
      this.result = result;
    }
    listenerQueue.dispatch(this);
    return true;
  }
}
