/*
 * Tests FileManager's holiday bookkeeping. isNeededUpdateHoliday is checked against the region and
 * date recorded by saveHolidayList and against version info saved through WidgetPrefs.
 * saveHolidayList is checked for how it writes holidays into ScheduleDao: entries read with 0 as
 * the first argument are replaced, while those under 1 are left alone.
 */
package app.manager;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.format.ScheduleDao;
import holiday.Holiday;
import jp.co.gartalio.simpleschedulewidget.AppState;

/** The holiday bookkeeping the widget's fetch rests on. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerHolidayTest {

    @Test
    public void fetchIsDueForNewRegionYearOrVersionOnly() throws Exception {
        Context context = AppState.reset();
        FileManager files = FileManager.INSTANCE;
        // Nothing has been saved yet, so a fetch is due.
        assertTrue(files.isNeededUpdateHoliday(context, "en.usa", 20260316));
        // A null list still records the region and the date.
        files.saveHolidayList(context, "en.usa", 20260316, null);
        // Same region, and 20261231 is still in 2026, so no fetch is due.
        assertFalse(files.isNeededUpdateHoliday(context, "en.usa", 20261231));
        assertTrue(files.isNeededUpdateHoliday(context, "de.german", 20261231));
        assertTrue(files.isNeededUpdateHoliday(context, "en.usa", 20270101));
        // Saving other version info makes a fetch due again for the same region and year.
        WidgetPrefs.INSTANCE.saveVersionInfo(context, "0.9", 20260316);
        assertTrue(files.isNeededUpdateHoliday(context, "en.usa", 20261231));
    }

    @Test
    public void savedHolidaysReplaceTheNearbyYearsAndAnEmptyAnswerKeepsThem() throws Exception {
        Context context = AppState.reset();
        ScheduleDao dao = ScheduleDao.INSTANCE;
        dao.setSubject(context, 0, "20250101", "Old");
        dao.setSubject(context, 0, "20240101", "Older");
        dao.setSubject(context, 1, "20260102", "Meeting");
        FileManager.INSTANCE.saveHolidayList(context, "en.usa", 20260316,
                Arrays.asList(new Holiday("2026-01-01", "New Year"), new Holiday("2027-12-25", "Christmas")));
        // The 2025 holiday entry is dropped, while the 2024 one and the "Meeting" entry under 1
        // stay.
        assertNull(dao.getSubject(context, 0, "20250101"));
        assertEquals("Older", dao.getSubject(context, 0, "20240101"));
        assertEquals("Meeting", dao.getSubject(context, 1, "20260102"));
        assertEquals("Christmas", dao.getSubject(context, 0, "20271225"));

        // An empty answer keeps the existing holidays but still records the date, so no fetch is
        // due afterwards.
        FileManager.INSTANCE.saveHolidayList(context, "en.usa", 20270101, Arrays.asList());
        assertEquals("New Year", dao.getSubject(context, 0, "20260101"));
        assertFalse(FileManager.INSTANCE.isNeededUpdateHoliday(context, "en.usa", 20270101));
    }
}
