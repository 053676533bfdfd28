/*
 * Tests that WidgetPrefs.getBackgroundAlphaPercent turns the stored percentage into a rounded 0 to
 * 255 alpha, including the default value.
 */
package app.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gartalio.simpleschedulewidget.AppState;

@RunWith(RobolectricTestRunner.class)
public class WidgetPrefsTest {

    @Test
    public void backgroundAlphaPercentRoundsToAByte() throws Exception {
        Context context = AppState.reset();
        WidgetPrefs prefs = WidgetPrefs.INSTANCE;
        // 87 % of 255 is 221.85.
        assertEquals(222, prefs.getBackgroundAlphaPercent(context));
        // A null context gives the same default as a fresh one.
        assertEquals(222, prefs.getBackgroundAlphaPercent(null));
        prefs.setBackgroundAlpha(context, 40);
        // 40 % of 255 is exactly 102.
        assertEquals(102, prefs.getBackgroundAlphaPercent(context));
        prefs.setBackgroundAlpha(context, 100);
        assertEquals(255, prefs.getBackgroundAlphaPercent(context));
    }
}
