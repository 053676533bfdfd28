package app.broadcast;

/** Receives the state a ReceiverRegistry hands to notifyListeners. */
public interface UpdateListener {
    void onUpdate(Object state);
}
