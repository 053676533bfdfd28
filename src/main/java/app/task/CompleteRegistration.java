/*
 * CallbackQueue's dispatch calls onComplete once the task is complete. Each outcome then goes to a
 * new CompleteNotifier, built with this registration and the task, and the static getters give
 * code holding only the registration its listener and lock.
 */
package app.task;

import java.util.concurrent.Executor;

/** Runs a CompleteNotifier on its executor for every outcome. */
final class CompleteRegistration implements Registration {
  private final Executor executor;
  private final Object lock = new Object();
  private final OnCompleteListener listener;

  CompleteRegistration(Executor executor, OnCompleteListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  static Object getLock(CompleteRegistration registration) {
    return registration.lock;
  }

  static OnCompleteListener getListener(CompleteRegistration registration) {
    return registration.listener;
  }

  @Override
  public void onComplete(Task task) {
    // With TaskExecutors.DEFAULT the notifier runs at once, on the thread dispatching the queue.
    executor.execute(new CompleteNotifier(this, task));
  }
}
