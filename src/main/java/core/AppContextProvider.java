package core;

import android.content.Context;

/** Gives the application context, which outlives the activity or service a caller holds. */
public final class AppContextProvider {
    private AppContextProvider() {
    }

    public static Context from(Context context) {
        Context appContext = context.getApplicationContext();
        // A context not yet attached to an application has none; it is used itself then.
        return appContext != null ? appContext : context;
    }
}
