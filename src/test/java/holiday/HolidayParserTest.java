/*
 * Checks that the holiday parser returns an empty list for a null or malformed answer and keeps
 * only items with an all-day start date. Unknown calendars and locales that have no mapping must
 * give null.
 */
package holiday;

import android.content.Context;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.gartalio.simpleschedulewidget.AppState;

@RunWith(RobolectricTestRunner.class)
public class HolidayParserTest {

    @Test
    public void malformedAnswersGiveNoHolidays() throws Exception {
        Context context = AppState.reset();
        assertTrue(HolidayParser.parseHolidays(null).isEmpty());
        assertTrue(HolidayParser.parseHolidays(new JSONObject("{\"error\":{\"code\":404}}")).isEmpty());
        assertTrue(HolidayParser.parseHolidays(new JSONObject("{\"items\":\"none\"}")).isEmpty());
        // The items are a bare number, an item without a start, a timed item with dateTime, and
        // one with start.date. Only the last survives, with the dashes removed from its date:
        // 2026-01-01 becomes 20260101.
        List<Holiday> holidays = HolidayParser.parseHolidays(new JSONObject("{\"items\":[1,{\"summary\":\"No start\"},"
                + "{\"summary\":\"Timed\",\"start\":{\"dateTime\":\"2026-01-02T10:00:00Z\"}},"
                + "{\"summary\":\"New Year\",\"start\":{\"date\":\"2026-01-01\"}}]}"));
        assertEquals(1, holidays.size());
        assertEquals("20260101", holidays.get(0).getDate());
        assertEquals("New Year", holidays.get(0).getSummary());
    }

    @Test
    public void aLocaleOrCalendarWithoutHolidaySourceGivesNothing() throws Exception {
        Context context = AppState.reset();
        assertNull(HolidayParser.fetchJson("https://www.googleapis.com/calendar/v3/calendars/"
                + "xx.nowhere%23holiday@group.v.calendar.google.com/events?maxResults=200"));
        // Both a language-only locale and a country with no known holiday calendar resolve to
        // null.
        assertNull(CalendarIdResolver.calendarIdFor(new Locale("en")));
        assertNull(CalendarIdResolver.calendarIdFor(new Locale("en", "AQ")));
    }
}
