package h3;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A {@link Future} that accepts listeners to run on completion.
 */
public interface ListenableFuture<V> extends Future<V> {
  /**
   * Registers a listener to be run on the given executor when the computation is complete.
   *
   * @param listener the listener to run when the computation is complete.
   * @param executor the executor to run the listener in.
   */
  void addListener(Runnable listener, Executor executor);
}
