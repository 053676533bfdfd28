package app.task;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/** Executors that task listeners run on. */
public final class TaskExecutors {
  /** Runs the listener at once, on the thread that completes the task or adds the listener. */
  public static final Executor DEFAULT = MoreExecutors.directExecutor();

  private TaskExecutors() {
  }
}
