/*
 * Tests ScheduleCache's reload rule. get returns rows for CalendarState's current month, and it
 * reads the DAO again only after markDirty or a change of month.
 */
package app.manager;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

import app.format.ScheduleDao;
import jp.co.gartalio.simpleschedulewidget.AppState;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCacheTest {

    @Test
    public void rowsAreReadAgainOnlyWhenMarkedDirtyOrTheMonthChanges() throws Exception {
        Context context = AppState.reset();
        CalendarState state = CalendarState.Companion.getInstance(context);
        int days = state.getMaxDayOfMonth();
        // Before any entry exists, there is one row per day of the month.
        assertEquals(days, ScheduleCache.Companion.get(context).size());
        ScheduleDao.INSTANCE.upsertSubject(context, 1, state.getYearMonthKey() + "02", "A", 0);
        ScheduleDao.INSTANCE.upsertSubject(context, 1, state.getYearMonthKey() + "02", "B", 1);
        // The two new entries on day 2 are not visible yet, because the cached rows are reused.
        assertEquals(days, ScheduleCache.Companion.get(context).size());

        ScheduleCache.Companion.get(context).markDirty();
        ScheduleCache cache = ScheduleCache.Companion.get(context);
        // After markDirty, day 2's two entries take one more row than an empty day.
        assertEquals(days + 1, cache.size());
        assertEquals(1, cache.indexOfDay(1));
        assertEquals(3, cache.indexOfDay(2));
        assertEquals("B", cache.getTextAt(2));

        // The month changes without markDirty, yet the entry written afterwards is still read.
        state.advanceMonth();
        ScheduleDao.INSTANCE.upsertSubject(context, 1, state.getYearMonthKey() + "01", "C", 0);
        cache = ScheduleCache.Companion.get(context);
        assertEquals(state.getMaxDayOfMonth(), cache.size());
        assertEquals("C", cache.getTextAt(0));
    }
}
