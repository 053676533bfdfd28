/*
 * Supplies the three pages of the tabbed settings screen in this order: widget settings, backup
 * settings and theme. Page titles are read from a string array by position.
 */
package app.widget;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Objects;

import jp.co.gartalio.simpleschedulewidget.R;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the single instance of the empty PagerCompanion class, which the static initializer
     * creates.
     */
    public static final PagerCompanion companion;
    private final Context context;


    @Override
    public int getCount() {
        // The page count is fixed, so the title array needs at least three entries or getPageTitle
        // throws.
        return 3;
    }


    @Override
    public CharSequence getPageTitle(final int position) {
        return this.context.getResources().getStringArray(R.array.array_pager_title)[position];
    }


    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new SettingsFragment();
            case 1:
                return new BackupSettingsFragment();
            case 2:
                return new ThemeFragment();
        }

        // Positions outside 0 to 2 fall back to the settings page instead of returning null.
        return new SettingsFragment();
    }


    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        // Only the visible page reaches the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Objects.requireNonNull(fragmentManager);
        this.context = context;
    }

    public static final class PagerCompanion {
        private PagerCompanion() {
        }
    }

    static {
        companion = new PagerCompanion();
    }
}
