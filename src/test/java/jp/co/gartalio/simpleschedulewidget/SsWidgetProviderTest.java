/*
 * Tests put SsWidgetProvider widgets on a ShadowAppWidgetManager and check the inflated
 * RemoteViews: the header, the background, list rows from SsWidgetService, a per-widget grid mode,
 * month navigation limits, the midnight alarm and the holiday fetch. Most tests create widgets
 * through widget(), which first records this year's holiday list; the holiday tests create widgets
 * directly and poll until the background fetch stores a holiday. Dates come from the current
 * Calendar, so the assertions hold whatever the month. Button taps go through the PendingIntents
 * the provider set, and send() hands intents straight to onReceive; both then idle the looper for
 * a second.
 */
package jp.co.gartalio.simpleschedulewidget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.format.ScheduleDao;
import app.manager.ColorManager;
import app.manager.FileManager;
import app.manager.FormatManager;
import app.manager.WidgetPrefs;
import holiday.CalendarIdResolver;

/** The widget as a home screen runs it: ShadowAppWidgetManager hosts it, its buttons send the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SsWidgetProviderTest {

    /**
     * Prefix of the provider's own actions, completed here as INVALIDATE, SPECIFIC_DATE and
     * ALARM_FIRED.
     */
    private static final String ACTION = "jp.co.gartalio.simpleschedulewidget.";

    @Test
    public void listShowsHeaderBackgroundAndDayRows() throws Exception {
        Context context = AppState.reset();
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The first six characters of the yyyyMMdd key are the year and month, for example
        // "202601".
        String month = key(c).substring(0, 6);
        // Alpha is given as a percentage: 50 percent of 255 is 127.5, which shows as an image
        // alpha of 128.
        WidgetPrefs.INSTANCE.setBackgroundAlpha(context, 50);
        // In HSV, hue 120 with full saturation and value is pure green, which matches the
        // Color.GREEN filter checked below.
        WidgetPrefs.INSTANCE.setBackgroundColor(context, new float[]{120f, 1f, 1f});
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "03", "Dentist", 0);
        // Index 1 gives day 3 a second subject, so that day takes two rows.
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "03", "Call mother", 1);
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "12", "<font color=#e53935>Party</font>", 0);
        // day() skips today, so today's highlighted date background cannot affect these rows'
        // checks.
        int sunday = day(c, Calendar.SUNDAY, today), saturday = day(c, Calendar.SATURDAY, today);
        int holiday = day(c, Calendar.WEDNESDAY, today), plain = day(c, Calendar.THURSDAY, today);
        // Kind 0 holds holidays; this Wednesday is expected to take the Sunday color.
        ScheduleDao.INSTANCE.setSubject(context, 0, month + String.format(Locale.ENGLISH, "%02d", holiday), "Holiday");

        View widget = widgets(context).getViewFor(widget(context));
        assertEquals(String.valueOf(c.get(Calendar.MONTH) + 1), text(widget, R.id.stamp_schedule_month_view));
        assertEquals(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase(Locale.ENGLISH),
                text(widget, R.id.stamp_schedule_month_eng_view));
        assertEquals(String.valueOf(c.get(Calendar.YEAR)), text(widget, R.id.stamp_schedule_year_view));
        ImageView background = widget.findViewById(R.id.stamp_schedule_background_view);
        assertEquals(128, background.getImageAlpha());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());

        List<View> rows = rows(context);
        // One row per day, plus one extra row for day 3's second subject.
        assertEquals(days + 1, rows.size());
        assertEquals("3", text(rows.get(2), R.id.date));
        assertEquals("Dentist", text(rows.get(2), R.id.subject));
        // A day's second row hides its date as INVISIBLE, so the space stays and the subject stays
        // aligned.
        assertEquals(View.INVISIBLE, rows.get(3).findViewById(R.id.date).getVisibility());
        assertEquals("Call mother", text(rows.get(3), R.id.subject));
        // Because of day 3's extra row, each later day d sits at index d, so the last day is at
        // index days.
        assertEquals(String.valueOf(days), text(rows.get(days), R.id.date));
        Spanned party = (Spanned) ((TextView) row(rows, 12).findViewById(R.id.subject)).getText();
        // The font tag becomes a ForegroundColorSpan, with the color given full alpha (0xff).
        assertEquals(0xffe53935, party.getSpans(0, party.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(ColorManager.INSTANCE.getSundayColor(context), color(row(rows, sunday)));
        assertEquals(ColorManager.INSTANCE.getSundayColor(context), color(row(rows, holiday)));
        assertEquals(ColorManager.INSTANCE.getSaturdayColor(context), color(row(rows, saturday)));
        assertEquals(ColorManager.INSTANCE.getSubtextColor(context), color(row(rows, plain)));
        // Today's date has a GradientDrawable background, while other days keep a transparent
        // ColorDrawable.
        assertTrue(row(rows, today).findViewById(R.id.date).getBackground() instanceof GradientDrawable);
        assertEquals(0, ((ColorDrawable) row(rows, plain).findViewById(R.id.date).getBackground()).getColor());

        // Input not locked: a row tap opens the edit screen at that row.
        ListView list = widget.findViewById(R.id.stamp_schedule_list_view);
        // The adapter hands back the rows already built, so the ListView lays out real row views
        // for the item click.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int i) { return rows.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View old, ViewGroup parent) { return rows.get(i); }
        });
        // Measuring and laying out the list makes it create child views, without which
        // getChildAt(3) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        // Position 3 is day 3's second row, and the edit screen receives this row index rather
        // than a day number.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SsEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("intent_position", -1));

        // With the blue-Saturday preference off, Saturdays fall back to the subtext color.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_blue_saturday), false).apply();
        assertEquals(ColorManager.INSTANCE.getSubtextColor(context), color(row(rows(context), saturday)));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_lock_schedule_input), true).apply();
        // With input locked, rows are disabled and cannot be tapped.
        assertFalse(rows(context).get(3).isEnabled());
    }

    @Test
    public void switchTurnsOnlyThatWidgetToTheGrid() throws Exception {
        Context context = AppState.reset();
        Calendar c = Calendar.getInstance();
        String month = key(c).substring(0, 6);
        for (int i = 0; i < 3; i++) {
            // Day 5 gets three subjects at indexes 0 to 2, and only the first one carries a color.
            ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "05", i == 0 ? "<font color=#1e88e5>A</font>" : "B" + i, i);
        }
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "06", "C", 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.key_schedule_badge_size), 5).apply();
        int first = widget(context);
        // A second widget that is never switched shows that the switch applies to one widget only.
        int second = widgets(context).createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);

        click(context, first, R.id.stamp_schedule_switch_view);
        View grid = widgets(context).getViewFor(first);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.stamp_schedule_grid_view).getVisibility());
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.stamp_schedule_list_view).getVisibility());

        Calendar first1 = (Calendar) c.clone();
        first1.set(Calendar.DAY_OF_MONTH, 1);
        // blanks is the number of empty cells before day 1 in a week that starts on Sunday; a
        // month starting on a Wednesday (DAY_OF_WEEK 4) gives 3, so day 1 is cell grid3.
        int blanks = first1.get(Calendar.DAY_OF_WEEK) - 1, days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The grid has cells grid0 to grid36, and cells before day 1 or after the last day show an
        // empty string.
        for (int i = 0; i < 37; i++) {
            int d = i - blanks + 1;
            assertEquals(d >= 1 && d <= days ? String.valueOf(d) : "", text(find(grid, "grid", i)));
        }
        // Cell index of day 5; with 3 blanks that is cell 7.
        int five = blanks + 4;
        // image<cell> shows a day's first badge and image<cell>_<n> its further ones: day 5's
        // third subject shows _2, day 6 has no second badge, and day 7 has none at all.
        assertEquals(View.VISIBLE, find(grid, "image", five).getVisibility());
        assertEquals(View.VISIBLE, find(grid, "image" + five + "_", 2).getVisibility());
        assertEquals(View.VISIBLE, find(grid, "image", five + 1).getVisibility());
        assertEquals(View.INVISIBLE, find(grid, "image" + (five + 1) + "_", 1).getVisibility());
        assertEquals(View.INVISIBLE, find(grid, "image", five + 2).getVisibility());
        ImageView badge = (ImageView) find(grid, "image", five);
        assertEquals(R.drawable.stamp_9dip, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(0xff1e88e5, PorterDuff.Mode.SRC_ATOP), badge.getColorFilter());
        int today = blanks + c.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(context.getColor(R.color.backgroundToday),
                ((ColorDrawable) find(grid, "grid", today).getBackground()).getColor());
        // Any other cell has a transparent background; cell 11 is checked instead of 10 when today
        // falls on 10.
        assertEquals(0, ((ColorDrawable) find(grid, "grid", today == 10 ? 11 : 10).getBackground()).getColor());
        assertEquals("Sun.", text(grid.findViewById(R.id.day_of_week_1)));
        // A day's cell opens the edit screen at the day's first row: days 1-4, then day 5's three rows.
        find(grid, "frame", five + 1).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SsEditActivity.class.getName(), edit.getComponent().getClassName());
        // Rows 0 to 3 hold days 1 to 4 and rows 4 to 6 hold day 5's three subjects, so day 6
        // starts at row 7.
        assertEquals(7, edit.getIntExtra("intent_position", -1));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_is_monday_start), true).apply();
        // INVALIDATE redraws every widget. With a Monday start, day 1 moves to cell (blanks + 6) %
        // 7; a Wednesday start goes from cell 3 to cell 2.
        send(context, new Intent(ACTION + "INVALIDATE"));
        grid = widgets(context).getViewFor(first);
        assertEquals("1", text(find(grid, "grid", (blanks + 6) % 7)));
        assertEquals("Mon.", text(grid.findViewById(R.id.day_of_week_1)));
        // Every widget was redrawn: the other one still shows the list.
        assertEquals(View.VISIBLE, widgets(context).getViewFor(second).findViewById(R.id.stamp_schedule_list_view).getVisibility());

        click(context, first, R.id.stamp_schedule_switch_view);
        assertEquals(View.VISIBLE, widgets(context).getViewFor(first).findViewById(R.id.stamp_schedule_list_view).getVisibility());
        // Switching back stores format 0, the same value a widget with no stored format reads.
        assertEquals(0, FormatManager.getSelectedFormat(context, first));
    }

    @Test
    public void nextAndPrevStopAtTheirLimits() throws Exception {
        Context context = AppState.reset();
        int id = widget(context);
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // SPECIFIC_DATE takes a yyyyMMdd key and shows that date's month.
        send(context, new Intent(ACTION + "SPECIFIC_DATE").putExtra("key", next + "1115"));
        assertEquals(next + "/11", shown(context, id));
        click(context, id, R.id.stamp_schedule_next_view);
        assertEquals(next + "/12", shown(context, id));
        click(context, id, R.id.stamp_schedule_next_view);
        // The upper limit is December of next year, so another next tap leaves the month
        // unchanged.
        assertEquals(next + "/12", shown(context, id));

        // The lower limit is January 2017.
        send(context, new Intent(ACTION + "SPECIFIC_DATE").putExtra("key", "20170215"));
        assertEquals("2017/2", shown(context, id));
        click(context, id, R.id.stamp_schedule_prev_view);
        assertEquals("2017/1", shown(context, id));
        click(context, id, R.id.stamp_schedule_prev_view);
        assertEquals("2017/1", shown(context, id));
        click(context, id, R.id.stamp_schedule_next_view);
        assertEquals("2017/2", shown(context, id));
    }

    @Test
    public void currentAndUnlockComeBackToThisMonth() throws Exception {
        Context context = AppState.reset();
        int id = widget(context);
        // shown() reads the header as "year/month", for example "2026/1".
        String now = shown(context, id);
        click(context, id, R.id.stamp_schedule_next_view);
        click(context, id, R.id.stamp_schedule_current_view);
        assertEquals(now, shown(context, id));
        click(context, id, R.id.stamp_schedule_prev_view);
        // ACTION_USER_PRESENT, sent when the device is unlocked, brings the widget back to this
        // month.
        send(context, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(now, shown(context, id));

        // This month already shown: the list only scrolls, nothing is redrawn.
        int alpha = ((ImageView) widgets(context).getViewFor(id).findViewById(R.id.stamp_schedule_background_view)).getImageAlpha();
        // The alpha change is stored but not drawn, so an unchanged alpha proves no redraw
        // happened.
        WidgetPrefs.INSTANCE.setBackgroundAlpha(context, 10);
        send(context, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(alpha, ((ImageView) widgets(context).getViewFor(id).findViewById(R.id.stamp_schedule_background_view)).getImageAlpha());
    }

    @Test
    public void refreshSetsTheMidnightAlarmAndDeletingDropsIt() throws Exception {
        Context context = AppState.reset();
        int id = widget(context);
        // With two widgets there is still just one alarm.
        widgets(context).createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);
        click(context, id, R.id.stamp_schedule_switch_view);
        send(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The next local midnight: today at 00:00:00.000 plus one day.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(ACTION + "ALARM_FIRED", shadowOf(alarm.operation).getSavedIntent().getAction());

        WidgetPrefs.INSTANCE.setBackgroundAlpha(context, 10);
        // Firing the alarm redraws with the new alpha (10 percent of 255 is 25.5, shown as 26) and
        // schedules a new alarm in place of the old one.
        alarms.fireAlarm(alarm);
        idle();
        assertEquals(26, ((ImageView) widgets(context).getViewFor(id).findViewById(R.id.stamp_schedule_background_view)).getImageAlpha());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // onDeleted is called directly; it clears the widget's stored format and cancels the
        // alarm, even though the second widget still exists.
        new SsWidgetProvider().onDeleted(context, new int[]{id});
        assertEquals(0, FormatManager.getSelectedFormat(context, id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void holidayPlaceholderThenRedrawWithTheFetchedHolidays() throws Exception {
        Context context = AppState.reset();
        int id = widgets(context).createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);
        // While holidays are not yet on record, the widget shows the description placeholder.
        assertEquals(View.VISIBLE, widgets(context).getViewFor(id).findViewById(R.id.stamp_schedule_description).getVisibility());
        // Polls up to 100 times, 50 ms apart, for the background fetch, idling the looper each
        // time so its posts to the main thread run.
        for (int i = 0; i < 100 && ScheduleDao.INSTANCE.getSubject(context, 0, christmas()) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Christmas Day", ScheduleDao.INSTANCE.getSubject(context, 0, christmas()));
        View widget = widgets(context).getViewFor(id);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.stamp_schedule_description).getVisibility());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(widget.findViewById(R.id.stamp_schedule_year_view)));

        // The fetch is on record: a second update draws the month at once.
        send(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertEquals(View.INVISIBLE, widgets(context).getViewFor(id).findViewById(R.id.stamp_schedule_description).getVisibility());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseLocaleFetchesTheJapaneseCalendar() throws Exception {
        Context context = AppState.reset();
        int id = widgets(context).createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);
        String newYear = christmas().substring(0, 4) + "0101";
        for (int i = 0; i < 100 && ScheduleDao.INSTANCE.getSubject(context, 0, newYear) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("元日", ScheduleDao.INSTANCE.getSubject(context, 0, newYear));
        // The fetch also stores the locale it resolved.
        assertEquals("japan", WidgetPrefs.INSTANCE.getLocale(context));
        assertEquals(View.INVISIBLE, widgets(context).getViewFor(id).findViewById(R.id.stamp_schedule_description).getVisibility());
    }

    // --- helpers ---

    private static ShadowAppWidgetManager widgets(Context context) {
        // Each Context gets the same shadowed AppWidgetManager, so widgets created in one call
        // stay visible to later calls.
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    /** A widget put on the home screen once this year's holidays are on record (no fetch due). */
    private static int widget(Context context) {
        // Records an empty holiday list for the locale's calendar under today's date key, parsed
        // to an int such as 20260105.
        FileManager.INSTANCE.saveHolidayList(context, CalendarIdResolver.calendarIdFor(Locale.getDefault()),
                Integer.parseInt(key(Calendar.getInstance())), null);
        return widgets(context).createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);
    }

    private static String key(Calendar c) {
        // Formats the date as yyyyMMdd, for example "20260105".
        return String.format(Locale.ENGLISH, "%tY%tm%td", c, c, c);
    }

    /** The first day of c's month on the given weekday that is not today. */
    private static int day(Calendar c, int weekday, int today) {
        // Works on a clone so the caller's Calendar is not moved. The loop has no bound because
        // every weekday appears within the first seven days, and skipping today moves it at most a
        // week later.
        Calendar d = (Calendar) c.clone();
        for (int i = 1; ; i++) {
            d.set(Calendar.DAY_OF_MONTH, i);
            if (d.get(Calendar.DAY_OF_WEEK) == weekday && i != today) {
                return i;
            }
        }
    }

    /** Christmas of a year the stand-in serves (2026-2027) within the fetched range (last, this and next year). */
    private static String christmas() {
        return Math.min(Calendar.getInstance().get(Calendar.YEAR) + 1, 2027) + "1225";
    }

    private static String shown(Context context, int id) {
        View widget = widgets(context).getViewFor(id);
        return text(widget.findViewById(R.id.stamp_schedule_year_view)) + "/" + text(widget.findViewById(R.id.stamp_schedule_month_view));
    }

    private static View find(View widget, String name, int i) {
        Context context = widget.getContext();
        // Looks up a view id by name, so ("grid", 5) finds R.id.grid5 and ("image7_", 2) finds
        // R.id.image7_2.
        return widget.findViewById(context.getResources().getIdentifier(name + i, "id", context.getPackageName()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A tap on one of the widget's buttons, whose PendingIntent the provider set. */
    private static void click(Context context, int id, int button) {
        widgets(context).getViewFor(id).findViewById(button).performClick();
        idle();
    }

    /** A broadcast as the system delivers it to the provider. */
    private static void send(Context context, Intent intent) {
        // Calls onReceive directly, without going through the broadcast queue.
        new SsWidgetProvider().onReceive(context, intent);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View row) {
        return ((TextView) row.findViewById(R.id.date)).getCurrentTextColor();
    }

    /** The row of day d when only day 3 holds two subjects. */
    private static View row(List<View> rows, int d) {
        // Day 3 is at index 2, but day 12 is at index 12 because day 3's second row shifts each
        // later day down by one.
        return rows.get(d > 3 ? d : d - 1);
    }

    /** The rows the launcher's list gets from SsWidgetService, as collection items. */
    private static List<View> rows(Context context) {
        // The service is created as the system would create it; the factory then gets onCreate
        // before onDataSetChanged, the order in which a host calls them.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(SsWidgetService.class).create().get()
                .onGetViewFactory(new Intent(context, SsWidgetService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0, n = factory.getCount(); i < n; i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks each row as a list item, as a launcher does for collection rows, before it is
            // inflated.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            // apply() with a null parent inflates the RemoteViews into a real view that can be
            // checked.
            rows.add(row.apply(context, null));
        }
        return rows;
    }

    private static void idle() {
        // Runs the posts delayed by up to a second as well, unlike the immediate idle() in
        // SsMainActivityTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
