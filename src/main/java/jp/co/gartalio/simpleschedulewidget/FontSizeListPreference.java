package jp.co.gartalio.simpleschedulewidget;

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
        // T0 is derived from the stored font size, so the value passed here follows the saved
        // preference.
        C0(T0());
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
    public CharSequence T0() {
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(p());
        CharSequence selectedLabel = null;
        CharSequence[] entryValues = U0();
        int length = entryValues.length;
        for (int i = 0; i < length; i++) {
            if (Intrinsics.areEqual(entryValues[i], fontSize + "")) {
                selectedLabel = S0()[i];
            }
        }
        return selectedLabel;
    }

    /**
     * Reads the stored size, not a persisted string, so an unchanged pick is detected in X0.
     */
    @Override
    public String V0() {
        return WidgetPrefs.INSTANCE.getFontSize(p()) + "";
    }

    /**
     * Does nothing when the value equals the stored size. Integer.parseInt throws on non-numeric
     * values. The explicit update broadcast reaches only SsWidgetProvider.
     */
    @Override
    public void X0(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (!Intrinsics.areEqual(V0(), value)) {
            WidgetPrefs.INSTANCE.setFontSize(p(), Integer.parseInt(value));
            C0(T0());
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
            intent.setComponent(new ComponentName(p().getPackageName(),
                    "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider"));
            p().sendBroadcast(intent);
        }
    }
}
