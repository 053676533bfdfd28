package app.task;

/** A listener queued on a task; CallbackQueue calls it once after the task completes. */
interface Registration {
  void onComplete(Task task);
}
