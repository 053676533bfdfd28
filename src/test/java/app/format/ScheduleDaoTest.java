/*
 * Tests ScheduleDao.upsertSubject's slot handling within one date. A position inside the list
 * replaces that entry, a position at or past the end appends, and empty text deletes the entry at
 * that position. day lists, in order, the texts that getDayEntries returns for "202603" and 1.
 */
package app.format;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ScheduleEntry;
import jp.co.gartalio.simpleschedulewidget.AppState;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDaoTest {

    private static List<String> day(Context context) {
        List<String> texts = new ArrayList<>();
        for (ScheduleEntry entry : ScheduleDao.INSTANCE.getDayEntries(context, "202603", 1)) texts.add(entry.getText());
        return texts;
    }

    @Test
    public void upsertSubjectPicksTheSlotByPosition() throws Exception {
        // Starts from the fresh context that AppState.reset returns.
        Context context = AppState.reset();
        ScheduleDao dao = ScheduleDao.INSTANCE;
        // An entry under 0 on the same date; the last assertion shows it does not mix with the
        // entries under 1.
        dao.upsertSubject(context, 0, "20260301", "Holiday", 0);
        dao.upsertSubject(context, 1, "20260301", "a", 0);
        dao.upsertSubject(context, 1, "20260301", "b", 5); // past the last slot: appended
        // Position 2 equals the count of a and b, so c is appended as the third entry.
        dao.upsertSubject(context, 1, "20260301", "c", 2);
        dao.upsertSubject(context, 1, "20260301", "B", 1); // replaces the second
        dao.upsertSubject(context, 1, "20260301", "", 7); // no such slot: nothing to delete
        assertEquals(asList("a", "B", "c"), day(context));
        // Deleting position 0 removes "a" and shifts "B" and "c" up.
        dao.upsertSubject(context, 1, "20260301", "", 0);
        assertEquals(asList("B", "c"), day(context));
        // Each prefix keeps its own slots.
        assertEquals("Holiday", dao.getSubject(context, 0, "20260301"));
    }
}
