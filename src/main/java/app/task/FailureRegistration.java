/*
 * CallbackQueue's dispatch calls onComplete once the task is complete. A FailureNotifier is built
 * with this registration and the task, and the static getters give code holding only the
 * registration its listener and lock.
 */
package app.task;

import java.util.concurrent.Executor;

/** Runs a FailureNotifier on its executor for a failed task. */
final class FailureRegistration implements Registration {
  private final Executor executor;
  private final Object lock = new Object();
  private final OnFailureListener listener;

  FailureRegistration(Executor executor, OnFailureListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  static Object getLock(FailureRegistration registration) {
    return registration.lock;
  }

  static OnFailureListener getListener(FailureRegistration registration) {
    return registration.listener;
  }

  @Override
  public void onComplete(Task task) {
    // A successful task is dropped here, so nothing is scheduled on the executor and the failure
    // listener never runs for it.
    if (!task.isSuccessful()) {
      executor.execute(new FailureNotifier(this, task));
    }
  }
}
