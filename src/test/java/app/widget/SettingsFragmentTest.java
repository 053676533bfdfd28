/*
 * Robolectric tests that drive the main activity's settings and theme pages through their real
 * widgets. page() accepts the privacy policy, builds the activity, clicks one tab of the sliding
 * strip, drains the main looper, and then searches the container fragment's child fragments for
 * the requested page type. Each test clicks preferences or dialog controls, reads the stored value
 * back through WidgetPrefs, and counts the INVALIDATE broadcasts that the shadow application
 * recorded, using invalidates(). Every test first calls AppState.reset() so that singleton state
 * from earlier tests does not leak in.
 */
package app.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.manager.WidgetPrefs;
import jp.co.gartalio.planetcolorpicker.ColorPickerView;
import jp.co.gartalio.planetcolorpicker.VerticalSeekBar;
import jp.co.gartalio.simpleschedulewidget.AppState;
import jp.co.gartalio.simpleschedulewidget.R;
import jp.co.gartalio.simpleschedulewidget.SsMainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The widget refresh broadcast carries this action; invalidates() counts only intents whose
     * action equals it exactly.
     */
    static final String INVALIDATE = "jp.co.gartalio.simpleschedulewidget.INVALIDATE";
    private static final WidgetPrefs P = WidgetPrefs.INSTANCE;

    /** Opens SsMainActivity (policy accepted), taps the tab and returns its page. */
    public static <T extends Fragment> T page(Context context, Class<T> type, int tab) {
        // This runs before the activity is built, so the activity starts with the policy already
        // accepted.
        P.acceptPrivacyPolicy(context);
        FragmentActivity activity = Robolectric.buildActivity(SsMainActivity.class).setup().get();
        // Child 0 of the sliding tabs view is the strip that holds one view per tab; the index tab
        // picks which tab is clicked.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        // The tab switch and its fragment transactions are posted to the paused main looper.
        // Idling runs them, so the page fragment exists before the search below.
        idle();
        // The pages are children of the fragment in R.id.container, so the activity's own fragment
        // manager finds only that host.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // This is reached when no child fragment has the requested type, for example when the tab
        // index is wrong.
        throw new AssertionError(type + " not shown");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Preference keys are string resources, so the resource id is turned into its text before the
     * lookup.
     */
    static Preference pref(PreferenceFragmentCompat f, int key) {
        return f.findPreference(f.getString(key));
    }

    /**
     * The count covers every broadcast sent since the application was created, so it is cumulative
     * within a test: after three toggles it returns 3.
     */
    static int invalidates(Context context) {
        int n = 0;
        // The cast holds because the context from AppState.reset() is the Robolectric application.
        for (Intent i : shadowOf((android.app.Application) context).getBroadcastIntents()) {
            n += INVALIDATE.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Each click must flip exactly one stored boolean and add exactly one INVALIDATE. keys and
     * getters are paired by index, so their orders must match.
     */
    @Test
    public void checkBoxesAndBadgeSizeStoreAndRefresh() throws Exception {
        Context context = AppState.reset();
        SettingsFragment f = page(context, SettingsFragment.class, 0);
        int[] keys = {R.string.key_is_wrap_text, R.string.key_day_of_the_week_in_english, R.string.key_blue_saturday,
                R.string.key_is_monday_start, R.string.key_is_showing_grid, R.string.key_is_showing_schedule_badge,
                R.string.key_is_showing_background_edge, R.string.key_lock_schedule_input};
        List<Predicate<Context>> getters = Arrays.asList(P::isWrapText, P::isDayOfWeekInEnglish, P::isBlueSaturday,
                P::isMondayStart, P::isShowingGrid, P::isShowingScheduleBadge, P::isShowingBackgroundEdge,
                P::isLockScheduleInput);
        for (int i = 0; i < keys.length; i++) {
            boolean before = getters.get(i).test(context);
            pref(f, keys[i]).performClick();
            assertEquals(f.getString(keys[i]), !before, getters.get(i).test(context));
            // The expected value is i + 1 because the count is cumulative: the first toggle gives
            // 1 and the eighth gives 8.
            assertEquals(i + 1, invalidates(context));
        }
        // The badge size: one step to the right on the bar of its row.
        RecyclerView list = f.getListView();
        // The row's adapter position is looked up by key; the row must be scrolled into view
        // before a view holder exists for it.
        int row = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(f.getString(R.string.key_schedule_badge_size));
        list.scrollToPosition(row);
        idle();
        SeekBar bar = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.seekbar);
        // One DPAD_RIGHT key press moves the bar one step, and the assertion expects 3 afterwards,
        // which ties the test to the size stored after reset.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3, P.getScheduleBadgeSize(context));
        // The expected total is 9: eight toggles plus one for the bar change.
        assertEquals(keys.length + 1, invalidates(context));
    }

    /**
     * After reset the summary shows the triple layout. Picking row 0 must store 0, switch the
     * summary to the default layout, dismiss the dialog and send one broadcast.
     */
    @Test
    public void headerLayoutDialogStoresPickedShape() throws Exception {
        Context context = AppState.reset();
        SettingsFragment f = page(context, SettingsFragment.class, 0);
        Preference header = pref(f, R.string.key_header_layout);
        assertEquals(f.getString(R.string.layout_triple), header.getSummary());
        header.performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // No row view is passed; position 0 alone selects the stored value 0.
        rows.performItemClick(null, 0, 0);
        assertEquals(0, P.getHeaderLayout(context));
        assertEquals(f.getString(R.string.layout_default), header.getSummary());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, invalidates(context));
    }

    /**
     * A down event and then an up event at the same point, with zero times and meta state, which
     * is enough for views that react to ACTION_DOWN and ACTION_UP.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The same edits are made twice, first closed with button2 (negative) and then with button1
     * (positive), so only the second pass may change the stored colour, alpha and theme index.
     */
    @Test
    public void colourDialogStoresOnOkOnly() throws Exception {
        Context context = AppState.reset();
        SettingsFragment f = page(context, SettingsFragment.class, 0);
        float[] hsv = P.getBackgroundColor(context);
        int alpha = P.getBackgroundAlpha(context);
        // The order matters: the cancel pass runs first so that invalidates() is still 0 there,
        // and the OK pass then makes it 1.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            pref(f, R.string.key_background_color).performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            View preview = d.findViewById(R.id.background_preview);
            EditText hex = d.findViewById(R.id.color_picker_text_view);
            EditText alphaText = d.findViewById(R.id.alpha_text_view);
            ColorPickerView picker = d.findViewById(R.id.color_picker_main_view);
            VerticalSeekBar bar = d.findViewById(R.id.alpha_seek_view);
            String hexBefore = hex.getText().toString();
            // A touch a quarter of the way into the picker chooses a new colour, and the hex field
            // and the preview tint must follow at once.
            touch(picker, picker.getWidth() / 4f, picker.getHeight() / 4f);
            int color = Color.HSVToColor(picker.getCurrentHsv());
            assertNotEquals(hexBefore, hex.getText().toString());
            // The hex field shows six lower-case digits without alpha; masking with 0xFFFFFF drops
            // the alpha byte, so 0xFF00FF00 shows as "#00ff00".
            assertEquals(String.format("#%06x", color & 0xFFFFFF), hex.getText().toString());
            assertEquals(color, preview.getBackgroundTintList().getDefaultColor());
            touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
            assertEquals(String.valueOf(bar.getCurrentValue()), alphaText.getText().toString());
            // The preview alpha is the bar value divided by 100, so a value of 50 gives 0.5.
            assertEquals(bar.getCurrentValue() / 100f, preview.getAlpha(), 0.001f);
            assertNotEquals(alpha, bar.getCurrentValue());
            ((ListView) d.findViewById(R.id.list_text_color)).performItemClick(null, 1, 0);
            d.findViewById(button).performClick();
            idle();
            if (button == android.R.id.button2) {
                // Arrays.equals compares the float arrays element by element and exactly, so the
                // stored HSV must not have moved at all.
                assertTrue(Arrays.equals(hsv, P.getBackgroundColor(context)));
                assertEquals(alpha, P.getBackgroundAlpha(context));
                assertEquals(0, P.getThemeColorIndex(context));
                assertEquals(0, invalidates(context));
            } else {
                assertTrue(Arrays.equals(picker.getCurrentHsv(), P.getBackgroundColor(context)));
                assertEquals(bar.getCurrentValue(), P.getBackgroundAlpha(context));
                assertEquals(1, P.getThemeColorIndex(context));
                assertEquals(f.getString(R.string.label_white_text), pref(f, R.string.key_background_color).getSummary());
                assertEquals(1, invalidates(context));
            }
        }
    }

    /**
     * A typed hex value applies only as a whole "#rrggbb": a short entry, non-hex digits or a
     * missing "#" leave the picker as it was. Typed alpha moves the bar and the preview.
     */
    @Test
    public void typedHexAndAlphaApplyOnlyWhenWhole() throws Exception {
        Context context = AppState.reset();
        pref(page(context, SettingsFragment.class, 0), R.string.key_background_color).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View preview = d.findViewById(R.id.background_preview);
        EditText hex = d.findViewById(R.id.color_picker_text_view);
        EditText alphaText = d.findViewById(R.id.alpha_text_view);
        ColorPickerView picker = d.findViewById(R.id.color_picker_main_view);
        VerticalSeekBar bar = d.findViewById(R.id.alpha_seek_view);
        float[] white = picker.getCurrentHsv();
        assertTrue(hex.requestFocus());
        for (String partOrWrong : new String[]{"#00ff0", "#zzzzzz", "00ff00"}) {
            hex.setText(partOrWrong);
            // The delta is zero because the picker must keep exactly the white HSV it started
            // with.
            assertArrayEquals(white, picker.getCurrentHsv(), 0f);
        }
        hex.setText("#00FF00");
        // "#00FF00" is pure green: hue 120, saturation 1 and value 1.
        assertArrayEquals(new float[]{120f, 1f, 1f}, picker.getCurrentHsv(), 0.01f);
        assertEquals(Color.GREEN, preview.getBackgroundTintList().getDefaultColor());
        // The three-digit entry is not applied, and pressing Done puts the last applied colour
        // back into the field in lower case.
        hex.setText("#00f");
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("#00ff00", hex.getText().toString());
        assertTrue(alphaText.requestFocus());
        alphaText.setText("150");
        assertEquals(87, bar.getCurrentValue());
        // A whole value in range sets the bar directly, and the preview alpha becomes 30 / 100 =
        // 0.3.
        alphaText.setText("30");
        assertEquals(30, bar.getCurrentValue());
        assertEquals(0.3f, preview.getAlpha(), 0.001f);
    }

    /**
     * Clicking the preference only shows a confirmation, and the preferences file survives until
     * button1 is pressed. Confirming deletes the default preferences file, finishes the activity
     * and kills the process.
     */
    @Test
    public void initializeAsksThenDeletesPreferencesAndEnds() throws Exception {
        Context context = AppState.reset();
        SettingsFragment f = page(context, SettingsFragment.class, 0);
        // commit() writes synchronously, so the file is on disk before the existence check.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("x", 1).commit();
        // This is the default preferences file: shared_prefs/<package name>_preferences.xml under
        // the app's data directory.
        File file = new File(context.getDataDir(), "shared_prefs/" + context.getPackageName() + "_preferences.xml");
        assertTrue(file.exists());
        pref(f, R.string.key_initialize_settings).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(file.exists());
        ask.findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(file.exists());
        assertTrue(f.requireActivity().isFinishing());
        // ShadowProcess records the kill request instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The font size list is on the theme page at tab 2. Picking row 2 stores 2 and shows "Large",
     * and the last broadcast is the standard widget update action rather than INVALIDATE.
     */
    @Test
    public void themeFontSizeListStoresSizeAndRefreshesWidget() throws Exception {
        Context context = AppState.reset();
        ThemeFragment f = page(context, ThemeFragment.class, 2);
        Preference size = pref(f, R.string.key_font_size);
        size.performClick();
        idle();
        ListView rows = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view is built from the adapter and passed in, with both position and id set
        // to 2.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        idle();
        assertEquals(2, P.getFontSize(context));
        assertEquals("Large", size.getSummary());
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        assertEquals("android.appwidget.action.APPWIDGET_UPDATE", sent.get(sent.size() - 1).getAction());
    }
}
