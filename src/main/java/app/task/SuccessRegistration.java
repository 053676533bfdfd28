/*
 * CallbackQueue's dispatch calls onComplete once the task is complete. A SuccessNotifier is built
 * with this registration and the task, and the static getters give code holding only the
 * registration its listener and lock.
 */
package app.task;

import java.util.concurrent.Executor;

/** Runs a SuccessNotifier on its executor for a successful task. */
final class SuccessRegistration implements Registration {
  private final Executor executor;
  private final Object lock = new Object();
  private final OnSuccessListener listener;

  SuccessRegistration(Executor executor, OnSuccessListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  static Object getLock(SuccessRegistration registration) {
    return registration.lock;
  }

  static OnSuccessListener getListener(SuccessRegistration registration) {
    return registration.listener;
  }

  @Override
  public void onComplete(Task task) {
    // A failed task is dropped here, so nothing is scheduled on the executor and the success
    // listener never runs for it.
    if (task.isSuccessful()) {
      executor.execute(new SuccessNotifier(this, task));
    }
  }
}
