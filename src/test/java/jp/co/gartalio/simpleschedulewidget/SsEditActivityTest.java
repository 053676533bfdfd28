/*
 * Robolectric tests of the edit activity that a widget row opens. Each test resets app state,
 * writes subjects for a day of the current month through ScheduleDao, and opens the activity with
 * that day's cache row index as the "intent_position" extra. It then presses buttons and checks
 * the stored subjects and the last broadcast. key() builds the DAO key from CalendarState's
 * year-month key plus a two-digit day, and subjects() reads back that day's non-empty slot texts
 * in order.
 */
package jp.co.gartalio.simpleschedulewidget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.format.ScheduleDao;
import app.manager.CalendarState;
import app.manager.ScheduleCache;
import app.model.ScheduleEntry;
import app.widget.ColorGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class SsEditActivityTest {
    private static final ScheduleDao DAO = ScheduleDao.INSTANCE;

    private static String key(Context context, int day) {
        // Locale.ENGLISH keeps the digits ASCII; day 3 yields the year-month key followed by "03".
        return CalendarState.Companion.getInstance(context).getYearMonthKey() + String.format(Locale.ENGLISH, "%02d", day);
    }

    /** Opens the edit screen as a tap on the widget's first row of that day does. */
    private static SsEditActivity open(Context context, int day) {
        // Days are zero-based in the cache, so day 25 is looked up as 24.
        int row = ScheduleCache.Companion.get(context).indexOfDay(day - 1);
        return Robolectric.buildActivity(SsEditActivity.class,
                new Intent(context, SsEditActivity.class).putExtra("intent_position", row)).setup().get();
    }

    private static List<String> subjects(Context context, int day) {
        CalendarState state = CalendarState.Companion.getInstance(context);
        List<String> texts = new ArrayList<>();
        for (ScheduleEntry entry : DAO.getDayEntries(context, state.getYearMonthKey(), state.getMaxDayOfMonth())) {
            // Entry days are also zero-based. Empty texts are dropped, so a slot saved empty
            // disappears from the returned list.
            if (entry.getDay() == day - 1 && !entry.getText().isEmpty()) texts.add(entry.getText());
        }
        return texts;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns null when nothing has been broadcast, which the outside-tap test relies on.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static int visibility(SsEditActivity edit, int id) {
        return edit.findViewById(id).getVisibility();
    }

    /**
     * The day's subject line is set with setSubject, and two entries are set with upsertSubject at
     * indexes 0 and 1, the second wrapped in a font tag. The screen opens on the first entry, and
     * saving rewrites only the slot being edited.
     */
    @Test
    public void editsADayFromAWidgetRow() throws Exception {
        Context context = AppState.reset();
        String key = key(context, 25);
        DAO.setSubject(context, 0, key, "Founders Day");
        DAO.upsertSubject(context, 1, key, "Dentist", 0);
        DAO.upsertSubject(context, 1, key, "<font color=#1e88e5>Call Ann</font>", 1);
        SsEditActivity edit = open(context, 25);

        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 25);
        TextView date = edit.findViewById(R.id.date);
        assertEquals("25", date.getText().toString());
        // The weekday label is the English short name followed by a dot, such as "Mon.";
        // Calendar.getInstance() gives the current month, matching the key used above.
        assertEquals(new SimpleDateFormat("EEE", Locale.ENGLISH).format(day.getTime()) + ".",
                ((TextView) edit.findViewById(R.id.day_of_week)).getText().toString());
        assertEquals("Founders Day", ((TextView) edit.findViewById(R.id.subject)).getText().toString());
        assertEquals(context.getColor(R.color.sundayColor), date.getCurrentTextColor());
        // Two slots: 1 (current, dimmed) and 2 and the add button; no 3.
        assertEquals(0.5f, edit.findViewById(R.id.first_button).getAlpha(), 0f);
        assertEquals(View.VISIBLE, visibility(edit, R.id.second_button));
        assertEquals(View.GONE, visibility(edit, R.id.third_button));
        assertEquals(View.VISIBLE, visibility(edit, R.id.add_button));
        EditText input = edit.findViewById(R.id.edit);
        assertEquals("Dentist", input.getText().toString());

        edit.findViewById(R.id.second_button).performClick();
        assertEquals("Call Ann", input.getText().toString());
        // The font tag's #1e88e5 becomes the input's text colour with full alpha.
        assertEquals(0xFF1E88E5, input.getCurrentTextColor());

        edit.findViewById(R.id.color_button).performClick();
        // Idling lets the colour grid finish laying out, so one child exists for each entry in
        // ColorGridAdapter.COLORS.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = edit.findViewById(R.id.inside_grid);
        assertEquals(ColorGridAdapter.COLORS.length, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(context.getColor(R.color.subtextColor), input.getCurrentTextColor());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(context.getColor(R.color.selectOrange), input.getCurrentTextColor());

        input.setText("Call Ann 5pm");
        edit.findViewById(R.id.save_button).performClick();
        // The second slot's text and colour are replaced in place, with orange written as #ff8c00
        // in a font tag, while "Dentist" in the first slot is untouched.
        assertEquals(asList("Dentist", "<font color=#ff8c00>Call Ann 5pm</font>"), subjects(context, 25));
        Intent sent = lastBroadcast();
        assertEquals("jp.co.gartalio.simpleschedulewidget.INVALIDATE", sent.getAction());
        // The broadcast is explicit and addressed to the widget provider class.
        assertEquals(SsWidgetProvider.class.getName(), sent.getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    /**
     * Add opens an empty slot and hides inside_add. Its saved text is appended after A and B with
     * a black font tag. Once there are three slots the add button is gone, and saving empty text
     * in the opened slot deletes that slot.
     */
    @Test
    public void addAppendsASlotAndEmptyTextDeletesOne() throws Exception {
        Context context = AppState.reset();
        String key = key(context, 3);
        DAO.upsertSubject(context, 1, key, "A", 0);
        DAO.upsertSubject(context, 1, key, "B", 1);
        SsEditActivity edit = open(context, 3);
        edit.findViewById(R.id.add_button).performClick();
        EditText input = edit.findViewById(R.id.edit);
        assertEquals("", input.getText().toString());
        assertEquals(View.INVISIBLE, visibility(edit, R.id.inside_add));
        input.setText("C");
        edit.findViewById(R.id.save_button).performClick();
        // A new slot's default colour is black, written as #000000.
        assertEquals(asList("A", "B", "<font color=#000000>C</font>"), subjects(context, 3));

        // Three slots: all numbered buttons, no add button.
        edit = open(context, 3);
        assertEquals(View.VISIBLE, visibility(edit, R.id.third_button));
        assertEquals(View.GONE, visibility(edit, R.id.add_button));
        ((EditText) edit.findViewById(R.id.edit)).setText("");
        edit.findViewById(R.id.save_button).performClick();
        // The reopened screen starts on the first slot, so the empty save removes "A" and leaves B
        // and C in order.
        assertEquals(asList("B", "<font color=#000000>C</font>"), subjects(context, 3));
    }

    /**
     * A tap outside finishes the screen without saving or broadcasting. The settings and search
     * buttons each start their activity and finish the edit screen.
     */
    @Test
    public void outsideClosesWithoutSavingAndButtonsOpenSettingsAndSearch() throws Exception {
        Context context = AppState.reset();
        DAO.upsertSubject(context, 1, key(context, 10), "Dentist", 0);
        SsEditActivity edit = open(context, 10);
        // One slot: no numbered buttons, only add.
        assertEquals(View.GONE, visibility(edit, R.id.first_button));
        assertEquals(View.GONE, visibility(edit, R.id.second_button));
        assertEquals(View.VISIBLE, visibility(edit, R.id.add_button));
        ((EditText) edit.findViewById(R.id.edit)).setText("changed");
        edit.findViewById(R.id.outside_frame).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(asList("Dentist"), subjects(context, 10));
        assertNull(lastBroadcast());

        edit = open(context, 10);
        edit.findViewById(R.id.setting_button).performClick();
        // getNextStartedActivity returns the intent that the edit activity passed to
        // startActivity.
        assertEquals(SsMainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        edit = open(context, 10);
        edit.findViewById(R.id.search_button).performClick();
        assertEquals(SsSearchActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }
}
