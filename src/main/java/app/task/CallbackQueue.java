package app.task;

import androidx.annotation.GuardedBy;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Registrations waiting for a task to complete. dispatch takes each queued registration off the
 * queue and calls it, so each runs once; only one thread drains the queue at a time.
 */
final class CallbackQueue {
  private final Object lock = new Object();

  @GuardedBy("lock")
  private final Queue<Registration> queue = new ArrayDeque<>();

  @GuardedBy("lock")
  private boolean dispatching;

  void enqueue(Registration registration) {
    synchronized (lock) {
      queue.add(registration);
    }
  }

  /** Called only once the task is complete. */
  void dispatch(Task task) {
    synchronized (lock) {
      if (dispatching) {
        // The thread already draining the queue also runs what was added meanwhile.
        return;
      }
      dispatching = true;
    }
    while (true) {
      Registration registration;
      synchronized (lock) {
        registration = queue.poll();
        if (registration == null) {
          dispatching = false;
          return;
        }
      }
      registration.onComplete(task);
    }
  }
}
