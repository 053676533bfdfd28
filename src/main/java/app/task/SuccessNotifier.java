/*
 * Runnable that, holding the registration's lock, passes task.getResult() to its success listener;
 * on a failed CompletableTask that getResult throws TaskExecutionException.
 */
package app.task;

final class SuccessNotifier implements Runnable {
  final SuccessRegistration registration;
  final Task task;

  SuccessNotifier(SuccessRegistration registration, Task task) {
    this.registration = registration;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (SuccessRegistration.getLock(registration)) {
      if (SuccessRegistration.getListener(registration) != null) {
        SuccessRegistration.getListener(registration).onSuccess(task.getResult());
      }
    }
  }
}
