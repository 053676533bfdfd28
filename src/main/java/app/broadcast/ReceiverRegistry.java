/*
 * Keeps one broadcast receiver, built with a fixed intent filter, registered on the context taken
 * from AppContextProvider for as long as the active flag is set or the listener set is non-empty.
 * setActive stores the flag and then reconciles the registration under the object lock.
 * notifyListeners passes a state object to every listener. Subclasses supply onReceive.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import core.AppContextProvider;
import core.ChangeListener;

public abstract class ReceiverRegistry 
{

    protected final Set listeners;
    protected final ChangeListener listener;
    private final Context context;
    private final IntentFilter filter;
    private ReceiverImpl receiver;
    private volatile boolean active;

    protected ReceiverRegistry(ChangeListener changeListener, IntentFilter intentFilter, Context baseContext)
    {
        listeners = new HashSet();
        receiver = null;
        active = false;
        listener = changeListener;
        filter = intentFilter;
        context = AppContextProvider.from(baseContext);
    }

    // Keeps the receiver registered only while active or while listeners are present
    private void updateReceiver()
    {
        // A receiver is created only when none exists, so repeated calls never register twice; it
        // is unregistered only once both conditions have cleared.
        if ((active || !listeners.isEmpty()) && receiver == null)
        {
            receiver = new ReceiverImpl(this);
            context.registerReceiver(receiver, filter);
        }
        if (!active && listeners.isEmpty() && receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    protected abstract void onReceive(Context context, Intent intent);

    public final synchronized void setActive(boolean active)
    {
        this.active = active;
        updateReceiver();
    }

    public final synchronized void notifyListeners(Object state)
    {
        // Iterating a copy lets a listener change the set from inside onUpdate without a
        // ConcurrentModificationException.
        for(Iterator iterator = (new HashSet(listeners).iterator()); iterator.hasNext();)
        {
            UpdateListener updateListener = (UpdateListener)iterator.next();
            updateListener.onUpdate(state);
        }
    }

    public final boolean isRegistered()
    {
        boolean registered;
        // Read under the same lock that setActive uses, so it sees the result of the last
        // completed reconcile.
        synchronized (this)
        {
            registered = receiver != null;
        }
        return registered;
    }

}
