package holiday;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the calendar API's events list and turns its items into holidays.
 */
public final class HolidayParser {

    private static final String API_ORIGIN = "https://www.googleapis.com";
    /** When set (e.g. http://127.0.0.1:8080), requests go to this origin instead of the API's. */
    private static final String ORIGIN_PROPERTY = "ssw.calendar.origin";

    private HolidayParser() {
    }

    /**
     * HTTP GET of url; the response body as JSON, or null on any failure.
     */
    public static JSONObject fetchJson(String url) {
        HttpURLConnection connection = null;
        try {
            String origin = System.getProperty(ORIGIN_PROPERTY);
            if (origin != null && !origin.isEmpty() && url.startsWith(API_ORIGIN)) {
                url = origin + url.substring(API_ORIGIN.length());
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The holidays of an events list (items[].summary, items[].start.date); empty for null or
     * malformed input. Items without a start date are skipped.
     */
    public static List<Holiday> parseHolidays(JSONObject json) {
        List<Holiday> holidays = new ArrayList<>();
        JSONArray items = json == null ? null : json.optJSONArray("items");
        if (items == null) {
            return holidays;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject start = item == null ? null : item.optJSONObject("start");
            String date = start == null ? "" : start.optString("date");
            if (!date.isEmpty()) {
                holidays.add(new Holiday(date, item.optString("summary")));
            }
        }
        return holidays;
    }
}
