/*
 * AsyncTask form of LocaleHolidayLoader: doInBackground fetches JSON for the calendar named by the
 * locale string, and onPostExecute parses it on the main thread and reports it to the listener
 * with that string as the region. Start it with execute; each instance runs once.
 */
package holiday;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import app.manager.ApiKeyProvider;

import org.json.JSONObject;

public final class LocaleHolidayTask extends AsyncTask<Void, Void, JSONObject> {

    public static final Companion Companion = new Companion();
    /**
     * This task's own reference to the application context, which outlives the fetch.
     */
    private final WeakReference<Context> contextRef;
    
    private final int date;
    /**
     * Placed as-is in the calendar path before the holiday suffix and echoed to the listener, e.g.
     * ja.japanese.
     */
    private final String locale;
    private final HolidayListener listener;

    public LocaleHolidayTask(Context context, String localeStr, int date, HolidayListener listener) {
        super();
        this.contextRef = new WeakReference<Context>(context.getApplicationContext());
        this.date = date;
        this.locale = localeStr;
        this.listener = listener;
    }

    private final JSONObject fetchJson() {
        ApiKeyProvider apiKeyProvider = ApiKeyProvider.INSTANCE;
        Context ctx = contextRef.get();
        String apiKey = apiKeyProvider.getApiKey(ctx);
        // queries from Jan 1 of the previous year up to Jan 1 two years ahead
        int currentYear = date / 10000;
        // The date is divided by 10000, e.g. 20240315 gives 2024, so the range is 2023-01-01 to
        // 2026-01-01.
        String timeMin = "timeMin=" + (currentYear - 1) + "-01-01T00:00:00Z";
        String timeMax = "timeMax=" + (currentYear + 1 + 1) + "-01-01T00:00:00Z";
        // Unlike HolidayTask, this request is not logged.
        String url = "https://www.googleapis.com/calendar/v3/calendars/" + locale + "%23holiday@group.v.calendar.google.com/events?maxResults=200&orderBy=startTime&singleEvents=true&key=" + apiKey + "&" + timeMin + "&" + timeMax;
        return HolidayParser.fetchJson(url);
    }

    @Override
    protected JSONObject doInBackground(Void[] params) {
        // Background thread; its return value is what onPostExecute receives.
        return fetchJson();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        List<Holiday> holidays = HolidayParser.parseHolidays(result);
        HolidayListener listener = this.listener;
        // Without a listener the parsed list is simply dropped.
        if (listener != null) {
            // The context may be null if the weak reference was cleared.
            Context ctx = contextRef.get();
            listener.onHolidaysLoaded(ctx, this.locale, this.date, holidays);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
