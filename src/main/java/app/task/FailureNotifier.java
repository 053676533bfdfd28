/*
 * Runnable that, holding the registration's lock, passes the task's exception to its failure
 * listener, and skips the call when that listener is null.
 */
package app.task;

final class FailureNotifier implements Runnable {
  final FailureRegistration registration;
  final Task task;

  FailureNotifier(FailureRegistration registration, Task task) {
    this.registration = registration;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (FailureRegistration.getLock(registration)) {
      if (FailureRegistration.getListener(registration) != null) {
        FailureRegistration.getListener(registration).onFailure(task.getException());
      }
    }
  }
}
