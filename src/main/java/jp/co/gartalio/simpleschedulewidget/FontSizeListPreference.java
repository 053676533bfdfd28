package jp.co.gartalio.simpleschedulewidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.manager.WidgetPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class FontSizeListPreference extends ListPreference {
    public FontSizeListPreference(Context context, AttributeSet attrs) {
        super(checkedContext(context), attrs);
        // getEntry is derived from the stored font size, so the value passed here follows the saved
        // preference.
        setSummary(getEntry());
    }

    // Null check on the context before it is handed to the super constructor
    private static Context checkedContext(Context context) {
        Intrinsics.checkNotNull(context);
        return context;
    }

    /**
     * Returns the entry label whose value equals the stored size as a decimal string, such as "2".
     * Returns null when nothing matches; if values repeat, the last match wins.
     */
    @Override
    public CharSequence getEntry() {
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(getContext());
        CharSequence selectedLabel = null;
        CharSequence[] entryValues = getEntryValues();
        int length = entryValues.length;
        for (int i = 0; i < length; i++) {
            if (Intrinsics.areEqual(entryValues[i], fontSize + "")) {
                selectedLabel = getEntries()[i];
            }
        }
        return selectedLabel;
    }

    /**
     * Reads the stored size, not a persisted string, so an unchanged pick is detected in setValue.
     */
    @Override
    public String getValue() {
        return WidgetPrefs.INSTANCE.getFontSize(getContext()) + "";
    }

    /**
     * Does nothing when the value equals the stored size. Integer.parseInt throws on non-numeric
     * values. The explicit update broadcast reaches only SsWidgetProvider.
     */
    @Override
    public void setValue(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (!Intrinsics.areEqual(getValue(), value)) {
            WidgetPrefs.INSTANCE.setFontSize(getContext(), Integer.parseInt(value));
            setSummary(getEntry());
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(new ComponentName(getContext().getPackageName(),
                    "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider"));
            getContext().sendBroadcast(intent);
        }
    }
}
