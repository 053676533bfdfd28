/*
 * A seek-bar preference whose three constructors each null-check the context, pass it to the
 * matching SeekBarPreference constructor, and then fix the range and default.
 */
package jp.co.gartalio.simpleschedulewidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

import kotlin.jvm.internal.Intrinsics;

public final class BadgeSizePreference extends SeekBarPreference {
    public BadgeSizePreference(Context context, AttributeSet attrs) {
        super(checkedContext(context), attrs);
        configureSeekBar();
    }

    public BadgeSizePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(checkedContext(context), attrs, defStyleAttr);
        configureSeekBar();
    }

    public BadgeSizePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(checkedContext(context), attrs, defStyleAttr, defStyleRes);
        configureSeekBar();
    }

    // Null check on the context before it is handed to the super constructor
    private static Context checkedContext(Context context) {
        Intrinsics.checkNotNull(context);
        return context;
    }

    /**
     * Runs after the super constructor, so the range of 1 to 8 and the default of 2 set here
     * replace any min or max read from the XML attributes.
     */
    private final void configureSeekBar() {
        setDefaultValue(2);
        setMin(1);
        setMax(8);
    }
}
