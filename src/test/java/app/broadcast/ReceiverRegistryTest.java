/*
 * Tests ReceiverRegistry through a subclass that records each action it receives. Registration
 * must follow setActive and the listener list, repeated activation must register only once, and
 * notifyListeners must pass the state to each listener. Broadcasts go through the Robolectric
 * application context, and the main looper is idled so that delivery happens before each
 * assertion.
 */
package app.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistryTest {
  static final String ACTION = "app.broadcast.TEST";

  static final class Registry extends ReceiverRegistry {
    final List<String> received = new ArrayList<>();

    Registry(Context context) {
      // Passes null as the first argument and filters on ACTION alone.
      super(null, new IntentFilter(ACTION), context);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
      received.add(intent.getAction());
    }
  }

  private final Context context = RuntimeEnvironment.getApplication();

  private void broadcast() {
    context.sendBroadcast(new Intent(ACTION));
    // Delivery is queued on the main looper, and idle runs it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void receiverIsRegisteredOnlyWhileActiveOrListened() {
    Registry registry = new Registry(context);
    // This is sent before any activation, and the later count of 1 shows it was not delivered.
    broadcast();
    assertFalse(registry.isRegistered());

    registry.setActive(true);
    registry.setActive(true);
    assertTrue(registry.isRegistered());
    broadcast();
    // Activating twice registered one receiver, so the broadcast arrives once.
    assertEquals(1, registry.received.size());

    // A listener keeps the receiver registered even after setActive(false).
    registry.listeners.add((UpdateListener) state -> { });
    registry.setActive(false);
    assertTrue(registry.isRegistered());

    registry.listeners.clear();
    registry.setActive(false);
    assertFalse(registry.isRegistered());
    // Once unregistered, the broadcast is not received and the count stays at 1.
    broadcast();
    assertEquals(1, registry.received.size());
  }

  @Test
  public void notifyListenersReachesEachListener() {
    Registry registry = new Registry(context);
    List<Object> got = new ArrayList<>();
    registry.listeners.add((UpdateListener) state -> got.add("a:" + state));
    registry.listeners.add((UpdateListener) state -> got.add("b:" + state));
    // Each of the two listeners gets the same state, 7.
    registry.notifyListeners(7);
    assertEquals(2, got.size());
    assertTrue(got.contains("a:7") && got.contains("b:7"));
  }
}
