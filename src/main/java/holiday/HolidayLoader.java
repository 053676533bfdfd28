/*
 * Fetches holiday events for a fixed calendar from the public calendar API and hands the parsed
 * list to a listener on the main thread. load starts a one-off worker that builds the request from
 * the date's year and an API key, then posts the JSON through a main-looper Handler, where
 * HolidayParser turns it into Holiday objects. The region label given to the listener is always
 * japan.
 */
package holiday;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.manager.ApiKeyProvider;
import app.util.AppLogger;

import org.json.JSONObject;

public final class HolidayLoader {

    public static final Companion Companion = new Companion();
    /**
     * This loader's own reference to the application context, which outlives the fetch.
     */
    private final WeakReference<Context> contextRef;
    
    /**
     * Requested day as a yyyymmdd integer; only its year shapes the query, and the full value is
     * passed back to the listener unchanged.
     */
    private final int date;
    /**
     * May be null, in which case the fetch still runs but the result is dropped.
     */
    private final HolidayListener listener;

    public HolidayLoader(Context context, int date, HolidayListener listener) {
        this.contextRef = new WeakReference<Context>(context.getApplicationContext());
        this.date = date;
        this.listener = listener;
    }

    private static final void fetchAndPost(HolidayLoader holidayLoader, Handler handler) {
        JSONObject json = holidayLoader.fetchJson();
        // Posting to the main-looper handler moves parsing and the listener call off the worker
        // thread.
        handler.post(() -> HolidayLoader.deliverResult(json, holidayLoader));
    }

    private static final void deliverResult(JSONObject json, HolidayLoader holidayLoader) {
        List<Holiday> holidays = HolidayParser.parseHolidays(json);
        HolidayListener listener = holidayLoader.listener;
        if (listener != null) {
            // The weak reference may be cleared by now, so the listener can receive a null
            // context.
            Context ctx = holidayLoader.contextRef.get();
            listener.onHolidaysLoaded(ctx, "japan", holidayLoader.date, holidays);
        }
    }

    private final JSONObject fetchJson() {
        ApiKeyProvider apiKeyProvider = ApiKeyProvider.INSTANCE;
        Context ctx = contextRef.get();
        String apiKey = apiKeyProvider.getApiKey(ctx);
        // queries from Jan 1 of the previous year up to Jan 1 two years ahead
        int currentYear = date / 10000;
        // The date is divided by 10000, e.g. 20240315 gives 2024, so timeMin is 2023-01-01 and
        // timeMax is 2026-01-01.
        String timeMin = "timeMin=" + (currentYear - 1) + "-01-01T00:00:00Z";
        String timeMax = "timeMax=" + (currentYear + 1 + 1) + "-01-01T00:00:00Z";
        String url = "https://www.googleapis.com/calendar/v3/calendars/ja.japanese%23holiday@group.v.calendar.google.com/events?maxResults=200&orderBy=startTime&singleEvents=true&key=" + apiKey + "&" + timeMin + "&" + timeMax;
        // The key is masked before logging so it does not reach the log output.
        AppLogger.INSTANCE.log("JapaneseHolidayTask#getData url:" + url.replace("key=" + apiKey, "key=***"));
        return HolidayParser.fetchJson(url);
    }

    public final void load() {
        Handler handler = new Handler(Looper.getMainLooper());
        HolidayLoader holidayLoader = this;
        // Each call makes a new single-thread executor, so calling load twice runs two independent
        // fetches and two listener calls.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> HolidayLoader.fetchAndPost(holidayLoader, handler));
        // The worker ends once the fetch is done.
        executor.shutdown();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
