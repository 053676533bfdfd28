package app.widget;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import jp.co.gartalio.simpleschedulewidget.R;

/**
 * The theme tab. Its FontSizeListPreference stores the widget font size and updates the widget
 * itself, so this page only shows the screen.
 */
public final class ThemeFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.addPreferencesFromResource(R.xml.stamp_schedule_fragment_theme);
    }
}
