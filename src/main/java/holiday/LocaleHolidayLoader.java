/*
 * Like HolidayLoader but for any calendar: the caller's locale string is spliced into the calendar
 * path of the request and is also the region label handed to the listener. load runs the fetch on
 * a fresh single-thread worker and posts the JSON to the main looper, where HolidayParser builds
 * the Holiday list before the listener is called. Unlike HolidayLoader it logs nothing.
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

import org.json.JSONObject;

public final class LocaleHolidayLoader {

    public static final Companion Companion = new Companion();
    /**
     * This loader's own reference to the application context, which outlives the fetch.
     */
    private final WeakReference<Context> contextRef;
    
    private final int date;
    /**
     * Inserted into the URL path as-is, before the fixed holiday calendar suffix, e.g.
     * ja.japanese, so it must already be URL-safe.
     */
    private final String locale;
    private final HolidayListener listener;

    public LocaleHolidayLoader(Context context, String localeStr, int date, HolidayListener listener) {
        this.contextRef = new WeakReference<Context>(context.getApplicationContext());
        this.date = date;
        this.locale = localeStr;
        this.listener = listener;
    }

    private static final void fetchAndPost(LocaleHolidayLoader loader, Handler handler) {
        JSONObject json = loader.fetchJson();
        // The JSON is captured in the lambda so parsing and the listener call both happen on the
        // main thread.
        handler.post(() -> LocaleHolidayLoader.deliverResult(json, loader));
    }

    private static final void deliverResult(JSONObject json, LocaleHolidayLoader loader) {
        List<Holiday> holidays = HolidayParser.parseHolidays(json);
        HolidayListener listener = loader.listener;
        if (listener != null) {
            // Can be null once the weak reference is cleared.
            Context ctx = loader.contextRef.get();
            listener.onHolidaysLoaded(ctx, loader.locale, loader.date, holidays);
        }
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
        String url = "https://www.googleapis.com/calendar/v3/calendars/" + locale + "%23holiday@group.v.calendar.google.com/events?maxResults=200&orderBy=startTime&singleEvents=true&key=" + apiKey + "&" + timeMin + "&" + timeMax;
        return HolidayParser.fetchJson(url);
    }

    public final void load() {
        Handler handler = new Handler(Looper.getMainLooper());
        LocaleHolidayLoader loader = this;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Calling shutdown right after execute still lets the queued fetch run; it only stops the
        // executor from taking further tasks.
        executor.execute(() -> LocaleHolidayLoader.fetchAndPost(loader, handler));
        // The worker ends once the fetch is done.
        executor.shutdown();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
