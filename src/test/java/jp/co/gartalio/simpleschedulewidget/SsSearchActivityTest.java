/*
 * Robolectric tests for SsSearchActivity store subjects through ScheduleDao, type words into the
 * search box, tap search and read back the RecyclerView. rows() turns each shown row into a
 * string, either a year header or "date subject" with bold spans wrapped in asterisks. One list
 * comparison therefore checks which subjects match, which words are highlighted, the year grouping
 * and the sort order together. The tests also check that the order toggle carries over to later
 * searches, and that tapping a row's calendar icon broadcasts the chosen date to SsWidgetProvider
 * and finishes the activity.
 */
package jp.co.gartalio.simpleschedulewidget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.format.ScheduleDao;

@RunWith(RobolectricTestRunner.class)
public class SsSearchActivityTest {

    private static RecyclerView search(SsSearchActivity activity, String words) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(words);
        activity.findViewById(R.id.search_start_button).performClick();
        // The search runs in queued work, so the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.search_list);
    }

    /** Each shown row: a year header, or "date subject" with the bold parts in asterisks. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView year = row.findViewById(R.id.adapter_year);
            // Only header rows contain an adapter_year view; any other row is a subject row.
            if (year != null) {
                rows.add(year.getText().toString());
                continue;
            }
            Spanned subject = (Spanned) ((TextView) row.findViewById(R.id.adapter_subject)).getText();
            StringBuilder text = new StringBuilder(subject);
            StyleSpan[] bold = subject.getSpans(0, subject.length(), StyleSpan.class);
            // Marks are inserted from the last span back to the first, and at each span's end
            // before its start, so offsets not yet used stay valid. For example, "ann lunch" with
            // spans [0,3) and [4,9) becomes "ann lunch*", "ann *lunch*", "ann* *lunch*" and then
            // "*ann* *lunch*".
            for (int b = bold.length - 1; b >= 0; b--) {
                text.insert(subject.getSpanEnd(bold[b]), '*').insert(subject.getSpanStart(bold[b]), '*');
            }
            rows.add(((TextView) row.findViewById(R.id.adapter_date)).getText() + " " + text);
        }
        return rows;
    }

    @Test
    public void findsSubjectsWithAllWordsAndMovesTheWidgetToATappedOne() throws Exception {
        Context context = AppState.reset();
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20250310", "lunch with ann", 0);
        // Every occurrence of a searched word is bolded, including both occurrences of "lunch"
        // here.
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260105", "ann: lunch, lunch", 0);
        // This subject lacks "ann", so a subject must contain all of the words to match.
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260201", "lunch alone", 0);
        // The font markup is not shown in the row text and is not matched against the words; only
        // "ann lunch" appears, with both words bolded.
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20261120", "<font color=#ff8c00>ann lunch</font>", 0);
        SsSearchActivity activity = Robolectric.buildActivity(SsSearchActivity.class).setup().get();
        // The double space between the words still yields two words.
        RecyclerView list = search(activity, "lunch  ann");
        // The default order is newest first, with a year header before each year's rows.
        assertEquals(asList("2026", "11/20 *ann* *lunch*", "1/5 *ann*: *lunch*, *lunch*", "2025", "3/10 *lunch* with *ann*"),
                rows(list));

        TextView order = activity.findViewById(R.id.search_order_button);
        assertEquals("Newest first", order.getText().toString());
        order.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Oldest first", order.getText().toString());
        assertEquals(asList("2025", "3/10 *lunch* with *ann*", "2026", "1/5 *ann*: *lunch*, *lunch*", "11/20 *ann* *lunch*"),
                rows(list));

        // In oldest-first order, child 3 is the 1/5 row (2025 header, 3/10, 2026 header, 1/5), so
        // its date key is 20260105.
        list.getChildAt(3).findViewById(R.id.adapter_calendar).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("jp.co.gartalio.simpleschedulewidget.SPECIFIC_DATE", intent.getAction());
        assertEquals(SsWidgetProvider.class.getName(), intent.getComponent().getClassName());
        assertEquals("20260105", intent.getStringExtra("key"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewSearchKeepsTheChosenOrderAndNoResultEmptiesTheList() throws Exception {
        Context context = AppState.reset();
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260105", "lunch", 0);
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20261105", "lunch", 0);
        SsSearchActivity activity = Robolectric.buildActivity(SsSearchActivity.class).setup().get();
        // The order is switched to oldest first before any search; 1/5 coming before 11/5 shows
        // the new search keeps that choice.
        activity.findViewById(R.id.search_order_button).performClick();
        assertEquals(asList("2026", "1/5 *lunch*", "11/5 *lunch*"), rows(search(activity, "lunch")));
        RecyclerView list = search(activity, "lunch zzz");
        // A search with no match empties the adapter instead of leaving the previous rows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
    }
}
