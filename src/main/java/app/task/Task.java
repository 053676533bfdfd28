package app.task;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/** The result of an operation that completes once, with a result or an exception. */
public abstract class Task<ResultT> {

  /** Adds a listener called once, on TaskExecutors.DEFAULT, when the task completes. */
  public abstract Task<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener);

  /** Adds a listener called once on {@code executor} if the task fails. */
  public abstract Task<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener);

  /** Adds a listener called once on {@code executor} if the task succeeds. */
  public abstract Task<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> listener);

  /** The exception the task failed with, or null. */
  public abstract Exception getException();

  /** The result; a failed task throws TaskExecutionException, an unfinished one IllegalStateException. */
  public abstract ResultT getResult();

  public abstract boolean isComplete();

  public abstract boolean isSuccessful();
}
