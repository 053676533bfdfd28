/*
 * A full-screen edit screen for one schedule entry, opened with an "intent_position" extra that
 * indexes ScheduleCache. onCreate reads that position, picks the theme layout and calls
 * setupViews. setupViews resolves the position into a zero-based day and a slot within that day,
 * builds the day header, the colour grid and the slot buttons, and loads the slot's text through
 * updateButtons. The slot buttons move position and subjectIndex together. Saving wraps the text
 * in font tags, stores it for that day and slot, marks the cache dirty and asks the widget
 * provider to redraw.
 */
package jp.co.gartalio.simpleschedulewidget;

import app.format.ScheduleDao;
import app.manager.CalendarState;
import app.manager.ColorManager;
import app.manager.ScheduleCache;
import app.manager.WidgetPrefs;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.widget.ColorGridAdapter;
import app.widget.SystemDialogCloseActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class SsEditActivity extends SystemDialogCloseActivity implements View.OnClickListener {
    /**
     * Number of entries the day already has. When subjectIndex equals it, the screen is adding a
     * new entry.
     */
    private int lastIndex;
    /**
     * Cache position of the entry being edited. It stays -1 until onCreate reads the intent extra.
     */
    private int position = -1;
    private int subjectIndex;

    /**
     * Asks ColorManager to load the user-selected colour, removes the colour button's tint and
     * gives the edit box the theme's subtext colour.
     */
    private final void resetColors() {
        ColorManager.INSTANCE.loadUserSelectedColor(this);
        ((ImageView) findViewById(R.id.color_button)).clearColorFilter();
        ((EditText) findViewById(R.id.edit)).setTextColor(ColorManager.INSTANCE.getSubtextColor(this));
    }

    /**
     * Receives the stored text with its font tags still in place. Null or empty text falls back to
     * resetColors. So does text for which parseUserSelectedColor returns -1, which this method
     * treats as no colour found.
     */
    private final void applyTextColor(String string) {
        if (string == null || string.length() == 0) {
            resetColors();
        } else {
            int color = ColorManager.INSTANCE.parseUserSelectedColor(string);
            if (color != -1) {
                ColorManager.INSTANCE.applySelectedColorFilter((ImageView) findViewById(R.id.color_button));
                ((EditText) findViewById(R.id.edit)).setTextColor(color);
            } else {
                resetColors();
            }
        }
    }

    /**
     * Maps the font size to a header layout: 0 gives small, 2 gives large and 3 gives tiny. Any
     * other value, for example 1, gives the default layout.
     */
    private final int getAdapterLayoutId(int fontSize) {
        if (fontSize != 0) {
            return fontSize != 2 ? fontSize != 3 ? R.layout.stamp_schedule_adapter_view : R.layout.stamp_schedule_adapter_view_tiny : R.layout.stamp_schedule_adapter_view_large;
        }
        return R.layout.stamp_schedule_adapter_view_small;
    }

    /**
     * For 0 and for 3 both inner checks are skipped, so the width falls through to 28dp. Size 2
     * gives 48dp and any other size gives 36dp.
     */
    private final int getGridColumnWidth(int fontSize) {
        if (fontSize != 0) {
            if (fontSize == 2) {
                return AndroidUtils.INSTANCE.dpToPx(this, 48);
            }
            if (fontSize != 3) {
                return AndroidUtils.INSTANCE.dpToPx(this, 36);
            }
        }
        return AndroidUtils.INSTANCE.dpToPx(this, 28);
    }

    private final void setEditTextSize(int fontSize, int screenHeight) {
        // The size comes from the same mapping as the header layout, except that 3 also uses the
        // small text size. The box may grow to at most half the screen height, so a 1920px screen
        // caps it at 960px.
        int scale = getResources().getInteger(fontSize != 0 ? fontSize != 2 ? fontSize != 3 ? R.integer.edit_text_size_default : R.integer.edit_text_size_small : R.integer.edit_text_size_large : R.integer.edit_text_size_small);
        EditText editText = findViewById(R.id.edit);
        editText.setMaxHeight(screenHeight / 2);
        editText.setTextSize(scale);
    }

    private final void setupViews(int themeType) {
        boolean englishDay = WidgetPrefs.INSTANCE.isDayOfWeekInEnglish(this);
        boolean blueSaturday = WidgetPrefs.INSTANCE.isBlueSaturday(this);
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(this);
        Point size = AndroidUtils.INSTANCE.getScreenSize(this);
        LinearLayout insideLinear = findViewById(R.id.inside_linear);
        // The header layout chosen for the font size is inserted at index 0, so it sits ahead of
        // the children inside_linear already has.
        insideLinear.addView(View.inflate(this, getAdapterLayoutId(fontSize), null), 0);
        setEditTextSize(fontSize, size.y);
        findViewById(R.id.adapter).setBackgroundColor(Color.TRANSPARENT);
        View frame = findViewById(R.id.outside_frame);
        // The outer frame is sized to the whole screen. Together with its click listener, a tap
        // outside the inner panel closes the activity.
        frame.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));
        frame.setOnClickListener(this);
        insideLinear.setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);
        findViewById(R.id.setting_button).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.color_button).setOnClickListener(this);
        findViewById(R.id.inside_add).setOnClickListener(this);
        ScheduleCache scheduleCache = ScheduleCache.Companion.get(this);
        Intrinsics.checkNotNull(scheduleCache);
        // getDayAt returns a zero-based day, so the date text shows index + 1. Day index 4 shows
        // "5".
        int index = scheduleCache.getDayAt(position);
        TextView dateText = findViewById(R.id.date);
        dateText.setText(String.valueOf(index + 1));
        TextView dayOfWeekText = findViewById(R.id.day_of_week);
        CalendarState calendarState = CalendarState.Companion.getInstance(this);
        Intrinsics.checkNotNull(calendarState);
        dayOfWeekText.setText(calendarState.getDayName(index + 1, englishDay));
        ScheduleDao scheduleDao = ScheduleDao.INSTANCE;
        boolean hasSubject = scheduleDao.hasSubject(this, 0, CalendarState.Companion.getInstance(this).getDateKey(index));
        int dayOfWeek = CalendarState.Companion.getInstance(this).getDayOfWeek(index + 1);
        // A day with a type-0 subject, or with day-of-week value 1, gets the Sunday colour.
        // Otherwise value 7 gets the Saturday colour, but only when blue Saturdays are on.
        // Otherwise theme 1 uses the subtext colour. Any remaining case keeps the layout's own
        // colour.
        if (hasSubject || dayOfWeek == 1) {
            ColorManager colorManager = ColorManager.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(dateText, "view");
            colorManager.applySundayColor(this, dateText);
            Intrinsics.checkNotNullExpressionValue(dayOfWeekText, "view2");
            colorManager.applySundayColor(this, dayOfWeekText);
        } else if (blueSaturday && dayOfWeek == 7) {
            ColorManager colorManager = ColorManager.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(dateText, "view");
            colorManager.applySaturdayColor(this, dateText);
            Intrinsics.checkNotNullExpressionValue(dayOfWeekText, "view2");
            colorManager.applySaturdayColor(this, dayOfWeekText);
        } else if (themeType == 1) {
            dateText.setTextColor(ColorManager.INSTANCE.getSubtextColor(this));
            dayOfWeekText.setTextColor(ColorManager.INSTANCE.getSubtextColor(this));
        }
        // The type-0 subject is shown in the Sunday colour, limited to one line.
        if (hasSubject) {
            String subject = scheduleDao.getSubject(this, 0, CalendarState.Companion.getInstance(this).getDateKey(index));
            TextView subjectText = findViewById(R.id.subject);
            Intrinsics.checkNotNullExpressionValue(subjectText, "view3");
            ColorManager.INSTANCE.applySundayColor(this, subjectText);
            subjectText.setText(subject);
            subjectText.setLines(1);
        }
        setupGrid(fontSize);
        // Both values must be set before updateButtons, because it compares them to choose between
        // editing an existing slot and adding a new one.
        subjectIndex = ScheduleCache.Companion.get(this).getPositionAt(position);
        lastIndex = ScheduleCache.Companion.get(this).countEntries(index);
        updateButtons(subjectIndex, lastIndex);
    }

    private final void setupGrid(final int fontSize) {
        final GridView grid = findViewById(R.id.inside_grid);
        grid.setAdapter(new ColorGridAdapter(this));
        grid.setColumnWidth(getGridColumnWidth(fontSize));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
                onGridItemClick(SsEditActivity.this, adapterView, view, position, id);
            }
        });
    }

    /**
     * Cell 0 clears the colour choice. Clicks at or past the end of COLORS are ignored; any other
     * cell selects COLORS at that index.
     */
    private static final void onGridItemClick(SsEditActivity activity, AdapterView parent, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (position >= ColorGridAdapter.COLORS.length) {
            return;
        }
        if (position == 0) {
            activity.resetColors();
        } else {
            activity.selectColor(ColorGridAdapter.COLORS[position]);
        }
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        switch (view.getId()) {
            case R.id.outside_frame:
                finish();
                break;
            case R.id.save_button:
                // The text is saved before finish, and nothing else is stored, so leaving by any
                // other path drops the edit.
                saveSubject();
                finish();
                break;
            case R.id.setting_button:
                AndroidUtils.INSTANCE.hideKeyboard(this);
                finish();
                startActivity(new Intent(this, SsMainActivity.class));
                break;
            case R.id.search_button:
                AndroidUtils.INSTANCE.hideKeyboard(this);
                finish();
                Intent intent = new Intent(this, SsSearchActivity.class);
                // Clearing the task makes the search screen the only activity in its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.color_button:
                View colorGrid = findViewById(R.id.inside_grid);
                if (colorGrid.getVisibility() == View.VISIBLE) {
                    colorGrid.setVisibility(View.GONE);
                } else {
                    colorGrid.setVisibility(View.VISIBLE);
                    // The keyboard is hidden only when the grid opens, so the grid is not covered
                    // by the keyboard.
                    AndroidUtils.INSTANCE.hideKeyboard(this);
                }
                break;
            case R.id.first_button:
                // Position moves by the difference between the new and the current slot, so the
                // arithmetic treats a day's entries as consecutive cache positions. With
                // subjectIndex 2, pressing the second button does position -= 1 and subjectIndex
                // becomes 1.
                position -= subjectIndex;
                subjectIndex = 0;
                updateButtons(0, lastIndex);
                break;
            case R.id.second_button:
                position -= subjectIndex - 1;
                subjectIndex = 1;
                updateButtons(1, lastIndex);
                break;
            case R.id.third_button:
                position -= subjectIndex - 2;
                subjectIndex = 2;
                updateButtons(2, lastIndex);
                break;
            case R.id.add_button:
                // Position is left unchanged. Because subjectIndex now equals lastIndex,
                // updateButtons clears the edit box for a new entry.
                subjectIndex = lastIndex;
                updateButtons(subjectIndex, lastIndex);
                break;
        }
    }

    /**
     * When index equals last, a new entry is being added and the whole slot row is hidden.
     * Otherwise the current slot is dimmed to half alpha. The entry count then decides the
     * buttons: 1 shows only add, 2 shows two slots plus add, and 3 shows all three slots and hides
     * add. The current slot's listener is removed so it cannot be pressed again. Other counts
     * leave the buttons as the layout has them.
     */
    private final void updateButtons(int index, int last) {
        if (last == index) {
            findViewById(R.id.inside_add).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.first_button).setAlpha(index == 0 ? 0.5f : 1.0f);
            findViewById(R.id.second_button).setAlpha(index == 1 ? 0.5f : 1.0f);
            findViewById(R.id.third_button).setAlpha(index == 2 ? 0.5f : 1.0f);
            if (last == 1) {
                findViewById(R.id.first_button).setVisibility(View.GONE);
                findViewById(R.id.second_button).setVisibility(View.GONE);
                findViewById(R.id.third_button).setVisibility(View.GONE);
                findViewById(R.id.add_button).setOnClickListener(this);
            } else if (last == 2) {
                findViewById(R.id.first_button).setOnClickListener(index == 0 ? null : this);
                findViewById(R.id.second_button).setOnClickListener(index == 1 ? null : this);
                findViewById(R.id.add_button).setOnClickListener(this);
                findViewById(R.id.third_button).setVisibility(View.GONE);
            } else if (last == 3) {
                findViewById(R.id.first_button).setOnClickListener(index == 0 ? null : this);
                findViewById(R.id.second_button).setOnClickListener(index == 1 ? null : this);
                findViewById(R.id.third_button).setOnClickListener(index == 2 ? null : this);
                findViewById(R.id.add_button).setVisibility(View.GONE);
            }
        }
        EditText editText = findViewById(R.id.edit);
        // An existing entry is shown with its font tags stripped and the cursor at the end, while
        // its colour is read from the raw tagged text.
        if (index == last) {
            editText.setText("");
            resetColors();
        } else {
            ScheduleCache scheduleCache = ScheduleCache.Companion.get(this);
            Intrinsics.checkNotNull(scheduleCache);
            String subjectText = scheduleCache.getTextAt(position);
            AppLogger.INSTANCE.log("SsEditActivity#invalidateSubject subject:" + subjectText);
            String stripped = AndroidUtils.INSTANCE.stripFontTags(subjectText);
            editText.setText(stripped);
            editText.setSelection(stripped.length());
            applyTextColor(subjectText);
        }
        editText.requestFocus();
    }

    private final void saveSubject() {
        EditText editText = findViewById(R.id.edit);
        // Empty text is stored as an empty string without font tags. Otherwise the text is wrapped
        // in the current colour's font tags, so the chosen colour is stored with the entry.
        String s = editText.getEditableText().toString();
        AppLogger.INSTANCE.log("SsEditActivity#save s:" + s);
        String newString = "";
        if (s.length() > 0) {
            ColorManager colorManager = ColorManager.INSTANCE;
            newString = colorManager.getFontOpenTag(this) + s + colorManager.getFontCloseTag(this);
        }
        ScheduleCache scheduleCache = ScheduleCache.Companion.get(this);
        Intrinsics.checkNotNull(scheduleCache);
        int index = scheduleCache.getDayAt(position);
        ScheduleDao scheduleDao = ScheduleDao.INSTANCE;
        CalendarState calendarState = CalendarState.Companion.getInstance(this);
        Intrinsics.checkNotNull(calendarState);
        // The entry is written as type 1 under the day's date key at the current slot, while the
        // header in setupViews reads type 0.
        scheduleDao.upsertSubject(this, 1, calendarState.getDateKey(index), newString, subjectIndex);
        ScheduleCache.Companion.get(this).markDirty();
        // The broadcast is addressed to the provider class by name, so only that receiver gets the
        // redraw request.
        Intent intent = new Intent("jp.co.gartalio.simpleschedulewidget.INVALIDATE");
        intent.setComponent(new ComponentName(getPackageName(), "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider"));
        sendBroadcast(intent);
    }

    private final void selectColor(int color) {
        // The colour is stored first, so a later save and applySelectedColorFilter use the new
        // choice.
        ColorManager.INSTANCE.setUserSelectedColor(this, color);
        ColorManager.INSTANCE.applySelectedColorFilter((ImageView) findViewById(R.id.color_button));
        ((EditText) findViewById(R.id.edit)).setTextColor(AndroidUtils.INSTANCE.getColorCompat(this, color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScheduleCache.Companion.get(this);
        // The position must be read before setupViews, because setupViews resolves it to a day and
        // slot straight away.
        this.position = getIntent().getIntExtra("intent_position", -1);
        int themeType = ColorManager.INSTANCE.getThemeMode(this);
        // Theme 1 picks the reversed layout. The same value is passed on so setupViews can choose
        // the date text colour.
        setContentView(themeType == 1 ? R.layout.stamp_schedule_activity_edit_reverse : R.layout.stamp_schedule_activity_edit);
        setupViews(themeType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        View frame = findViewById(R.id.outside_frame);
        Point size = AndroidUtils.INSTANCE.getScreenSize(this);
        frame.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));
    }
}
