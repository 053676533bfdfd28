/*
 * Tests the colour tag round trip. ColorManager wraps a subject in an HTML font tag of the
 * selected colour, AndroidUtils.stripFontTags removes such tags, and parseUserSelectedColor reads
 * the colour back from a tag and makes it the selected one.
 */
package app.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AndroidUtils;
import jp.co.gartalio.simpleschedulewidget.AppState;
import jp.co.gartalio.simpleschedulewidget.R;

@RunWith(RobolectricTestRunner.class)
public class ColorManagerTest {

    @Test
    public void fontTagRoundTripsAsStoredAndParsed() throws Exception {
        Context context = AppState.reset();
        ColorManager colors = ColorManager.INSTANCE;
        // Selects the crimson resource, whose tag is expected with the lower-case hex dc143c.
        colors.setUserSelectedColor(context, R.color.selectCrimson);
        String stored = colors.getFontOpenTag(context) + "Party" + colors.getFontCloseTag(context);
        assertEquals("<font color=#dc143c>Party</font>", stored);
        assertEquals("Party", AndroidUtils.INSTANCE.stripFontTags(stored));
        colors.loadUserSelectedColor(context);
        // Reading a stored subject makes its colour the one saved next; upper-case hex as well.
        assertEquals(0xFFDC143C, colors.parseUserSelectedColor("<font color=#DC143C>Party</font>"));
        assertEquals(stored, colors.getFontOpenTag(context) + "Party" + colors.getFontCloseTag(context));
        // Without a tag: -1, and the selected colour stays.
        assertEquals(-1, colors.parseUserSelectedColor("Party"));
        assertEquals(0xFFDC143C, colors.getSelectedColor(context));
        // Both tags are removed, including a stray closing tag, leaving "a b".
        assertEquals("a b", AndroidUtils.INSTANCE.stripFontTags("<font color=#00ff00>a</font> b</font>"));
    }
}
