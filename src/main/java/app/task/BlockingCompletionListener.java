package app.task;

import java.util.concurrent.CountDownLatch;

/** Lets a thread wait until the task it listens to succeeds or fails. */
final class BlockingCompletionListener implements CompletionListener {
  private final CountDownLatch latch = new CountDownLatch(1);

  @Override
  public void onSuccess(Object result) {
    latch.countDown();
  }

  @Override
  public void onFailure(Exception e) {
    latch.countDown();
  }

  /** Blocks until onSuccess or onFailure has been called. */
  void await() throws InterruptedException {
    latch.await();
  }
}
