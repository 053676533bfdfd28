/*
 * Runnable that, holding the registration's lock, passes the task to its completion listener, and
 * skips the call when that listener is null at run time.
 */
package app.task;

final class CompleteNotifier implements Runnable {
  final CompleteRegistration registration;
  final Task task;

  CompleteNotifier(CompleteRegistration registration, Task task) {
    this.registration = registration;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (CompleteRegistration.getLock(registration)) {
      if (CompleteRegistration.getListener(registration) != null) {
        CompleteRegistration.getListener(registration).onComplete(task);
      }
    }
  }
}
