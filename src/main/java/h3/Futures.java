package h3;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Static utility methods pertaining to the {@link Future} interface.
 */
public final class Futures {

  /**
   * Registers {@code callback} to be run on {@code executor} once {@code future} completes.
   * On success the callback receives the result, on failure the cause.
   *
   * @param callback The callback to invoke when {@code future} is completed.
   * @param executor The executor to run {@code callback} when the future completes.
   */
  public static <V> void addCallback(final ListenableFuture<V> future,
      final FutureCallback<? super V> callback, Executor executor) {
    Preconditions.checkNotNull(callback);
    future.addListener(new CallbackListener<V>(future, callback), executor);
  }

  /**
   * Returns the result of the input {@code Future}, which must have already completed.
   *
   * @throws ExecutionException if the future failed; its cause is the failure
   */
  public static <V> V getDone(Future<V> future) throws ExecutionException {
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return Uninterruptibles.getUninterruptibly(future);
  }

  /**
   * Listener that reads the finished future and calls exactly one of onFailure or onSuccess; each
   * failure branch returns so onSuccess is never reached after it.
   */
  private static final class CallbackListener<V> implements Runnable {
    final Future<V> future;
    final FutureCallback<? super V> callback;

    CallbackListener(Future<V> future, FutureCallback<? super V> callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      V value;
      // fast path: take the failure directly from the future if it exposes one
      if (future instanceof InternalFutureFailureAccess) {
        // A null result means no failure is exposed this way, so the full read below still runs.
        Throwable t = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
        if (t != null) {
          callback.onFailure(t);
          return;
        }
      }
      try {
        // Runs only as a listener, which is registered to run once the computation is complete.
        value = getDone(future);
      } catch (ExecutionException e) {
        // Unwrap so the callback sees the original failure, not the ExecutionException wrapper.
        callback.onFailure(e.getCause());
        return;
      } catch (RuntimeException | Error e) {
        // Unchecked exceptions thrown while reading the result are reported as failures too.
        callback.onFailure(e);
        return;
      }
      // Kept outside the try so an exception thrown by onSuccess propagates instead of also
      // triggering onFailure.
      callback.onSuccess(value);
    }

    @Override public String toString() {
      return MoreObjects.toStringHelper(this).addValue(callback).toString();
    }
  }
}
