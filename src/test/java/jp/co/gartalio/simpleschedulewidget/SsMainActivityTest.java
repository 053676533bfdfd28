/*
 * Robolectric tests drive SsMainActivity through its start-up dialogs, its tab pager and lifecycle
 * changes, and check the outcome in dialogs, views and stored preferences. Each test starts with
 * AppState.reset(), whose returned Context is used to read WidgetPrefs, and builds the activity
 * through start(). Work queued by a click runs on the main looper only when idle() or idleFor is
 * called, so each assertion about a click's effect comes after such a call. Legacy graphics mode
 * lets drawing on a Canvas be read back as recorded rectangles.
 */
package jp.co.gartalio.simpleschedulewidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import app.manager.AdBannerManager;
import app.manager.WidgetPrefs;
import app.widget.BackupSettingsFragment;
import app.widget.SettingsFragment;
import app.widget.ThemeFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SsMainActivityTest {

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<SsMainActivity> start() {
        // Clears the shared AdBannerManager singleton before each build, so a banner from an
        // earlier activity in the same test does not count toward this one's ad view.
        AdBannerManager.INSTANCE.destroy();
        // setup() takes the activity through create, start, resume and visible, so the first
        // dialog is already showing when this returns.
        return Robolectric.buildActivity(SsMainActivity.class).setup();
    }

    @Test
    public void privacyPolicyDenyClosesTheApp() throws Exception {
        Context context = AppState.reset();
        SsMainActivity main = start().get();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(((TextView) policy.findViewById(R.id.text)).getText().toString().startsWith("Privacy policy"));
        // android.R.id.button2 is the dialog's negative button; button1, used below, is the
        // positive one.
        policy.findViewById(android.R.id.button2).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(WidgetPrefs.INSTANCE.isPrivacyPolicyAccepted(context));

        // A dialog that reports no answer closes the app too.
        SsMainActivity other = start().get();
        // Calls the dialog callback directly with null, the case where the dialog gives no answer.
        other.onResult(null);
        assertTrue(other.isFinishing());
        assertFalse(WidgetPrefs.INSTANCE.isPrivacyPolicyAccepted(context));
    }

    @Test
    public void acceptStoresItAndConsentShowsTheBanner() throws Exception {
        Context context = AppState.reset();
        ActivityController<SsMainActivity> controller = start();
        Dialog policy = ShadowDialog.getLatestDialog();
        policy.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(WidgetPrefs.INSTANCE.isPrivacyPolicyAccepted(context));
        Dialog consent = ShadowDialog.getLatestDialog();
        // Accepting the policy opens a second, separate dialog for consent.
        assertNotSame(policy, consent);
        FrameLayout ad = controller.get().findViewById(R.id.ad_view);
        // The ad container stays empty until consent is given.
        assertEquals(0, ad.getChildCount());
        consent.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        // A pause and resume must neither show the consent dialog again nor add a second banner.
        controller.pause().resume();
        idle();
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(1, ad.getChildCount());
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void tabsOpenTheirPagesAndTheIndicatorFollows() throws Exception {
        Context context = AppState.reset();
        ActivityController<SsMainActivity> controller = start();
        SsMainActivity main = controller.get();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = main.findViewById(R.id.viewpager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The strip holds one view per tab, and their order matches the pages array.
        assertEquals(3, strip.getChildCount());
        Class<?>[] pages = {SettingsFragment.class, BackupSettingsFragment.class, ThemeFragment.class};
        // Visits the pages in the order 1, 2, 0, so the pager moves forward and then jumps back to
        // the first page.
        for (int i : new int[] {1, 2, 0}) {
            strip.getChildAt(i).performClick();
            // Advances the clock by one second so the delayed posts of the pager's smooth scroll
            // also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
            // is how the page at position i is found.
            Fragment page = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.isResumed());
            for (int t = 0; t < 3; t++) {
                // The selected tab has alpha 1 and the others 0.5, compared exactly with a delta
                // of 0.
                assertEquals(t == i ? 1f : 0.5f, strip.getChildAt(t).getAlpha(), 0f);
            }
            // The host draws no frames: one drawn frame lets the pager end its scroll, as on a screen.
            View root = main.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            // The indicator bar is drawn along the bottom of the selected tab.
            Canvas canvas = new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888));
            strip.draw(canvas);
            ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
            ShadowCanvas.RectPaintHistoryEvent bar = null;
            for (int r = 0; r < drawn.getRectPaintHistoryCount(); r++) {
                // Keeps the last rectangle that touches the strip's bottom edge but does not start
                // at its top, so a full-height rectangle such as a background is skipped.
                if (drawn.getDrawnRect(r).bottom == strip.getHeight() && drawn.getDrawnRect(r).top > 0) bar = drawn.getDrawnRect(r);
            }
            // A tolerance of half a pixel absorbs float rounding in the bar's edges.
            assertEquals(strip.getChildAt(i).getLeft(), bar.left, 0.5f);
            assertEquals(strip.getChildAt(i).getRight(), bar.right, 0.5f);
        }

        // The host's view is made anew (as on a return from the back stack): the new pager shows the pages.
        main.getSupportFragmentManager().beginTransaction().detach(host).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(host).commitNow();
        idle();
        ViewPager newPager = main.findViewById(R.id.viewpager);
        assertNotSame(pager, newPager);
        Fragment page = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        assertTrue(page.isResumed());
        // The restored page must sit inside the new pager and not the old one.
        assertSame(newPager, page.getView().getParent());

        // A configuration change brings back the one host, with no second one over it.
        controller.recreate();
        // recreate() restores the host from saved state, so an activity that also added a host of
        // its own would leave two fragments here.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
