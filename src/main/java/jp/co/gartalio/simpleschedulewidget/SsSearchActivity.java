/*
 * Searches stored schedule subjects. The edit box's editor action or the start button runs search,
 * which splits the text into words, asks ScheduleDao for matches, orders them by the adapter's
 * toggle and hands them to the adapter. The order button flips the adapter's order and relabels
 * itself. A tapped result sends the widget provider a broadcast carrying the result's id and
 * closes the activity. The adapter is created in onCreate before any listener is attached, and
 * search and updateOrderLabel both rely on it.
 */
package jp.co.gartalio.simpleschedulewidget;

import app.format.ScheduleDao;
import app.schedule.model.SearchResult;
import app.schedule.search.SearchAdapter;
import app.schedule.search.SearchItem;
import app.util.AndroidUtils;
import app.widget.SystemDialogCloseActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches the saved subjects for all typed words. A tapped result moves the widget to that day
 * through the SPECIFIC_DATE broadcast and closes this screen.
 */
public final class SsSearchActivity extends SystemDialogCloseActivity implements View.OnClickListener, SearchAdapter.OnSearchClickListener {
    /**
     * Holds the result rows and the newest-first flag; it is set once in onCreate.
     */
    private SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_schedule_activity_search);
        // Narrow screens get the short date form.
        boolean compact = getResources().getConfiguration().screenWidthDp < 360;
        // The adapter starts with no rows, and this activity receives taps on results.
        adapter = new SearchAdapter(this, new ArrayList<SearchItem>(), compact, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.search_start_button).setOnClickListener(this);
        findViewById(R.id.search_order_button).setOnClickListener(this);
        ((EditText) findViewById(R.id.search_text)).setOnEditorActionListener((v, actionId, event) -> {
            // Any editor action runs the search, whatever its actionId, and is reported as
            // handled.
            search();
            return true;
        });
        // Sets the label before any search so that it matches the adapter's starting order.
        updateOrderLabel();
    }

    /**
     * Words are split on white space, full-width spaces included; every word must occur in a
     * subject.
     */
    private void search() {
        AndroidUtils.INSTANCE.hideKeyboard(this);
        String text = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
        String[] words = text.isEmpty() ? new String[0] : text.split("[\\s\u3000]+");
        // The results are copied into a new list so that reversing it leaves the DAO's collection
        // untouched.
        List<SearchResult> results = new ArrayList<>(ScheduleDao.INSTANCE.search(this, words));
        // The DAO gives the newest first; keep the order the toggle has chosen.
        if (!adapter.isNewestFirst()) {
            Collections.reverse(results);
        }
        adapter.setItems(results);
        // Redraws the whole list after its rows are replaced.
        adapter.notifyDataSetChanged();
    }

    private void updateOrderLabel() {
        ((TextView) findViewById(R.id.search_order_button)).setText(adapter.isNewestFirst() ? R.string.label_search_newest_first : R.string.label_search_oldest_first);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_start_button) {
            search();
        } else if (view.getId() == R.id.search_order_button) {
            // toggleOrder reorders the rows already shown, so no new search is needed.
            adapter.toggleOrder();
            updateOrderLabel();
        }
    }

    @Override
    public void onSearchClick(String id) {
        // The explicit component sends this action only to the widget provider class in this
        // package.
        Intent intent = new Intent("jp.co.gartalio.simpleschedulewidget.SPECIFIC_DATE");
        intent.setComponent(new ComponentName(getPackageName(), "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider"));
        // The result's id travels under "key"; in the adapter tests, ids are yyyyMMdd dates.
        intent.putExtra("key", id);
        sendBroadcast(intent);
        finish();
    }
}
