package app.task;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/** Executors that task listeners run on. */
public final class TaskExecutors {
  /** Runs the listener at once, on the thread that completes the task or adds the listener. */
  public static final Executor DEFAULT = MoreExecutors.directExecutor();

  /** Posts the listener to the main thread. */
  public static final Executor MAIN_THREAD = new Executor() {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
      handler.post(command);
    }
  };

  private TaskExecutors() {
  }
}
