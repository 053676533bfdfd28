/*
 * Supplies the rows of a schedule list widget. Each getCount call rebuilds listItems from
 * ScheduleCache, together with the display preferences and the resource ids chosen from the font
 * size and theme. getViewAt then turns the item at a position into RemoteViews using that state,
 * so it depends on getCount having run first. A row repeating the previous row's day hides its
 * date and weekday. Date colours follow today, holiday and weekday rules. Unless schedule input is
 * locked, each row carries a fill-in intent holding its position.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.manager.CalendarState;
import app.manager.ColorManager;
import app.manager.ScheduleCache;
import app.manager.WidgetPrefs;
import app.format.ScheduleDao;
import app.util.AndroidUtils;
import app.util.AppLogger;

import java.util.ArrayList;

import jp.co.gartalio.simpleschedulewidget.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScheduleListFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context appContext;
    /**
     * Cleared and refilled on each getCount call; getViewAt reads it by position.
     */
    private final ArrayList<GridItem> listItems = new ArrayList<>();

    /**
     * The four flags are reread from WidgetPrefs in loadItems; useShortWeekday is passed to
     * getDayName for the weekday label.
     */
    private boolean useShortWeekday = true;
    private boolean highlightWeekend;
    private boolean multiLineSubject;
    private boolean readOnly;

    /**
     * These three resource ids are set in loadItems from the font size and theme, and getViewAt
     * reads them.
     */
    private int itemLayoutRes;
    private int backgroundRes;
    private int selectorRes;

    public ScheduleListFactory(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    /**
     * Size 0 maps to the small layout, 2 to large and 3 to tiny; any other value, including 1,
     * gets the default layout.
     */
    private final int layoutForSize(int size) {
        return size != 0 ? size != 2 ? size != 3 ? R.layout.stamp_schedule_adapter_view : R.layout.stamp_schedule_adapter_view_tiny : R.layout.stamp_schedule_adapter_view_large : R.layout.stamp_schedule_adapter_view_small;
    }

    /**
     * Theme 1 selects the reverse drawables, and every other theme the normal ones, with the same
     * size mapping as layoutForSize.
     */
    private final int backgroundForDay(int theme, int size) {
        if (theme == 1) {
            return size != 0 ? size != 2 ? size != 3 ? R.drawable.background_today_default_reverse : R.drawable.background_today_tiny_reverse : R.drawable.background_today_large_reverse : R.drawable.background_today_small_reverse;
        }
        return size != 0 ? size != 2 ? size != 3 ? R.drawable.background_today_default : R.drawable.background_today_tiny : R.drawable.background_today_large : R.drawable.background_today_small;
    }

    /**
     * One GridItem is built per cache row. The cache keeps a zero-based day index, which
     * getDateKey takes directly, while getDayOfWeek receives the one-based day.
     */
    private final void loadItems() {
        ScheduleCache cache = ScheduleCache.Companion.get(this.appContext);
        Intrinsics.checkNotNull(cache);
        int count = cache.size();
        AppLogger.INSTANCE.debug("ListProvider#setDataToListItem : " + count);

        this.useShortWeekday = WidgetPrefs.INSTANCE.isDayOfWeekInEnglish(this.appContext);
        this.highlightWeekend = WidgetPrefs.INSTANCE.isBlueSaturday(this.appContext);
        this.multiLineSubject = WidgetPrefs.INSTANCE.isWrapText(this.appContext);
        this.readOnly = WidgetPrefs.INSTANCE.isLockScheduleInput(this.appContext);
        int size = WidgetPrefs.INSTANCE.getFontSize(this.appContext);
        this.itemLayoutRes = layoutForSize(size);

        ColorManager colorManager = ColorManager.INSTANCE;
        this.backgroundRes = backgroundForDay(colorManager.getThemeMode(this.appContext), size);
        this.selectorRes = colorManager.getThemeMode(this.appContext) == 1 ? R.drawable.selector_list_reverse : R.drawable.selector_list;

        this.listItems.clear();
        for (int row = 0; row < count; row++) {
            int dayIndex = ScheduleCache.Companion.get(this.appContext).getDayAt(row);
            GridItem item = new GridItem();
            // The cache gives a zero-based day index, so day is one-based. For example, index 0
            // gives day 1, and index == today - 1 marks today.
            item.day = dayIndex + 1;
            CalendarState.Companion companion = CalendarState.Companion;
            CalendarState instance = companion.getInstance(this.appContext);
            Intrinsics.checkNotNull(instance);
            item.weekday = instance.getDayOfWeek(item.day);

            item.label = ScheduleCache.Companion.get(this.appContext).getTextAt(row);

            ScheduleDao scheduleDao = ScheduleDao.INSTANCE;
            Context context = this.appContext;
            // A day counts as a holiday when the DAO has a subject stored under 0 for that day's
            // date key.
            item.isHoliday = scheduleDao.hasSubject(context, 0, companion.getInstance(context).getDateKey(dayIndex));

            // Several rows for today can all be marked, because each row is compared on its own.
            if (dayIndex == companion.getInstance(this.appContext).getTodayDay() - 1) {
                item.isToday = true;
            }
            this.listItems.add(item);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Reloads before counting, so preference or cache changes show up on the next widget
        // refresh.
        loadItems();
        AppLogger.INSTANCE.debug("ListProvider#getCount:" + this.listItems.size());
        return this.listItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; ids are not stable because each reload can shift the
        // rows.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews rv = new RemoteViews(this.appContext.getPackageName(), R.layout.stamp_schedule_empty_view);
        AppLogger.INSTANCE.debug("ListProvider#getLoadingView");
        return rv;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(this.appContext.getPackageName(), this.itemLayoutRes);
        // A position past the reloaded list gets an empty row of the item layout instead of
        // throwing.
        if (this.listItems.size() <= position) {
            return rv;
        }

        GridItem item = this.listItems.get(position);

        rv.setTextViewText(R.id.date, item.getDayText());
        CalendarState instance = CalendarState.Companion.getInstance(this.appContext);
        Intrinsics.checkNotNull(instance);
        rv.setTextViewText(R.id.day_of_week, instance.getDayName(item.day, this.useShortWeekday));

        // 前の項目と同じ日なら日付と曜日を隠す
        if (position > 0 && this.listItems.get(position - 1).day == item.day) {
            // INVISIBLE keeps the column width so subjects stay aligned.
            rv.setViewVisibility(R.id.date, View.INVISIBLE);
            // Only the previous row is compared, so this relies on rows of the same day being
            // adjacent in the cache.
            rv.setViewVisibility(R.id.day_of_week, View.INVISIBLE);
        } else {
            rv.setViewVisibility(R.id.date, View.VISIBLE);
            rv.setViewVisibility(R.id.day_of_week, View.VISIBLE);
        }

        if (item.isToday) {
            rv.setInt(R.id.date, "setBackgroundResource", this.backgroundRes);
        } else {
            // Non-today rows are reset to transparent, so a reused view does not keep today's
            // background.
            rv.setInt(R.id.date, "setBackgroundColor", Color.TRANSPARENT);
        }

        // A holiday or weekday 1 takes the Sunday colours first. Weekday 7 gets the Saturday
        // colours only when highlightWeekend is set; for example, a holiday on weekday 7 still
        // gets the Sunday colour. Today's rows use the today-specific variants, and the weekday
        // label always matches the date colour.
        int dayOfWeekColor;
        if (item.isToday) {
            if (item.isHoliday || item.weekday == 1) {
                rv.setTextColor(R.id.date, ColorManager.INSTANCE.getTodaySundayColor(this.appContext));
                dayOfWeekColor = ColorManager.INSTANCE.getTodaySundayColor(this.appContext);
            } else if (this.highlightWeekend && item.weekday == 7) {
                rv.setTextColor(R.id.date, ColorManager.INSTANCE.getTodaySaturdayColor(this.appContext));
                dayOfWeekColor = ColorManager.INSTANCE.getTodaySaturdayColor(this.appContext);
            } else {
                rv.setTextColor(R.id.date, ColorManager.INSTANCE.getDefaultBackgroundColor(this.appContext));
                dayOfWeekColor = ColorManager.INSTANCE.getDefaultBackgroundColor(this.appContext);
            }
        } else if (item.isHoliday || item.weekday == 1) {
            rv.setTextColor(R.id.date, ColorManager.INSTANCE.getSundayColor(this.appContext));
            dayOfWeekColor = ColorManager.INSTANCE.getSundayColor(this.appContext);
        } else if (this.highlightWeekend && item.weekday == 7) {
            rv.setTextColor(R.id.date, ColorManager.INSTANCE.getSaturdayColor(this.appContext));
            dayOfWeekColor = ColorManager.INSTANCE.getSaturdayColor(this.appContext);
        } else {
            rv.setTextColor(R.id.date, ColorManager.INSTANCE.getSubtextColor(this.appContext));
            dayOfWeekColor = ColorManager.INSTANCE.getSubtextColor(this.appContext);
        }
        rv.setTextColor(R.id.day_of_week, dayOfWeekColor);

        String subject;
        // The subject is rendered as HTML below, where a raw newline would collapse, so newlines
        // become <br> in multi-line mode, and the label must be non-null there.
        if (this.multiLineSubject) {
            rv.setInt(R.id.subject, "setMaxLines", Integer.MAX_VALUE);
            String label = item.label;
            Intrinsics.checkNotNull(label);
            subject = StringsKt.replace(label, "\n", "<br>", false);
        } else {
            rv.setInt(R.id.subject, "setLines", 1);
            subject = item.label;
        }

        rv.setTextColor(R.id.subject, ColorManager.INSTANCE.getSelectedColor(this.appContext));
        rv.setTextViewText(R.id.subject, AndroidUtils.INSTANCE.fromHtml(subject));

        rv.setInt(R.id.adapter, "setBackgroundResource", this.selectorRes);
        // A locked widget disables the row and attaches no fill-in intent. Otherwise the row's
        // position travels under intent_position, for the host to merge into the collection's
        // click intent.
        if (this.readOnly) {
            rv.setBoolean(R.id.adapter, "setEnabled", false);
        } else {
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("intent_position", position);
            fillInIntent.putExtras(extras);
            rv.setOnClickFillInIntent(R.id.adapter, fillInIntent);
            rv.setBoolean(R.id.adapter, "setEnabled", true);
        }
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per font-size option, because layoutForSize gives sizes their own layouts.
        String[] sizes = this.appContext.getResources().getStringArray(R.array.array_font_size);
        return sizes.length;
    }
}
