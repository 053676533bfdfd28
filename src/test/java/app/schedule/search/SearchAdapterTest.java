/*
 * Tests how SearchAdapter builds its rows. setItems inserts a year header whenever a result's year
 * differs from the previous one, toggleOrder reverses the results and rebuilds the headers, and an
 * empty setItems leaves no rows. The adapter writes its rows into the list passed to its
 * constructor, so rows reads that list directly.
 */
package app.schedule.search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.schedule.model.SearchResult;
import jp.co.gartalio.simpleschedulewidget.AppState;

@RunWith(RobolectricTestRunner.class)
public class SearchAdapterTest {

    private static List<String> rows(List<SearchItem> items) {
        List<String> rows = new ArrayList<>();
        // A header row shows its year, and a result row shows its id.
        for (SearchItem item : items) rows.add(item.getType() == RowType.HEADER ? item.getYear() : item.getData().getId());
        return rows;
    }

    @Test
    public void headersFollowYearChangesAndToggleFlipsTheOrder() throws Exception {
        Context context = AppState.reset();
        List<SearchItem> items = new ArrayList<>();
        SearchAdapter adapter = new SearchAdapter(context, items, false, id -> { });
        adapter.setItems(asList(new SearchResult("20260105", "a"), new SearchResult("20250310", "b"),
                new SearchResult("20260201", "c")));
        // Only neighbours are compared, so 2026, 2025, 2026 yield three headers.
        assertEquals(asList("2026", "20260105", "2025", "20250310", "2026", "20260201"), rows(items));
        adapter.toggleOrder();
        assertEquals(asList("2026", "20260201", "2025", "20250310", "2026", "20260105"), rows(items));
        adapter.toggleOrder();
        assertEquals(asList("2026", "20260105", "2025", "20250310", "2026", "20260201"), rows(items));
        // Two toggles restore the starting order, which is newest first.
        assertEquals(true, adapter.isNewestFirst());
        adapter.setItems(new ArrayList<>());
        assertEquals(0, adapter.getItemCount());
    }
}
