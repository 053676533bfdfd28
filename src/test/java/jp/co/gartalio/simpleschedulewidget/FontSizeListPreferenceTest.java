/*
 * Stores font size 3 before the theme page opens, then checks the font size list preference. Its
 * summary reads "Tiny" for a stored 3, choosing the value already stored sends no broadcast, and a
 * stored 7, which matches no entry, gives a null entry.
 */
package jp.co.gartalio.simpleschedulewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.manager.WidgetPrefs;
import app.widget.SettingsFragmentTest;
import app.widget.ThemeFragment;

@RunWith(RobolectricTestRunner.class)
public class FontSizeListPreferenceTest {

    @Test
    public void summaryFollowsStoredSizeAndAnUnchangedPickSendsNothing() throws Exception {
        Context context = AppState.reset();
        WidgetPrefs.INSTANCE.setFontSize(context, 3);
        ThemeFragment f = SettingsFragmentTest.page(context, ThemeFragment.class, 2);
        FontSizeListPreference size = f.findPreference(f.getString(R.string.key_font_size));
        assertEquals("Tiny", size.getSummary());
        // The broadcast count is taken before setValue, so any new broadcast would show up as a
        // difference.
        int sent = shadowOf((Application) context).getBroadcastIntents().size();
        size.setValue("3");
        assertEquals(sent, shadowOf((Application) context).getBroadcastIntents().size());
        // The size is written straight to the store, not through the preference, and getEntry then
        // reflects that stored value.
        WidgetPrefs.INSTANCE.setFontSize(context, 7);
        assertNull(size.getEntry());
    }
}
