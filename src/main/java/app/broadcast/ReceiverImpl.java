package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The receiver a ReceiverRegistry registers; it hands each broadcast to the registry. */
final class ReceiverImpl extends BroadcastReceiver
{
    private final ReceiverRegistry registry;

    ReceiverImpl(ReceiverRegistry registry)
    {
        this.registry = registry;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        registry.onReceive(context, intent);
    }
}
