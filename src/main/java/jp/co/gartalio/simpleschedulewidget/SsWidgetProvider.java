/*
 * Runs the home-screen schedule widget: onReceive handles the framework's widget broadcasts plus
 * this app's own actions (next and previous month, jump to today, a specific date, format switch,
 * alarm tick), and most of them end in onUpdate redrawing every placed widget and AlarmScheduler
 * booking the next alarm. onUpdate first calls startHolidayFetch, and while a holiday download is
 * under way every widget gets a plain placeholder instead of the calendar. When a loader finishes,
 * onHolidaysLoaded stores the result, redraws and clears the four loader fields, which until then
 * stop a second loader being created on this instance. The month, year and selected day shown by
 * every widget come from the shared CalendarState, so navigation in one widget moves them all.
 */
package jp.co.gartalio.simpleschedulewidget;

import app.util.AppLogger;
import app.util.AndroidUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import app.manager.AlarmScheduler;
import app.manager.CalendarState;
import app.manager.ColorManager;
import app.manager.FileManager;
import app.manager.FormatManager;
import app.manager.ScheduleCache;
import app.manager.WidgetPrefs;

import app.widget.WidgetGridBuilder;

import holiday.CalendarIdResolver;
import holiday.Holiday;
import holiday.HolidayListener;
import holiday.HolidayLoader;
import holiday.HolidayTask;
import holiday.LocaleHolidayLoader;
import holiday.LocaleHolidayTask;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implements HolidayListener so that the four loaders created in startHolidayFetch report back to
 * this same instance through onHolidaysLoaded.
 */
public final class SsWidgetProvider extends AppWidgetProvider implements HolidayListener {

    /**
     * Each loader field is non-null from the moment startHolidayFetch creates its loader until
     * onHolidaysLoaded clears it. The Japanese and locale-based loaders each have an API 30+ and
     * an older variant, so four fields are needed.
     */
    private HolidayLoader japanTask;
    private HolidayTask japanLegacyTask;
    private LocaleHolidayLoader worldTask;
    private LocaleHolidayTask worldLegacyTask;

    /**
     * Returns true when holidays are out of date for the current locale and a loader either is
     * started now or already exists, and false otherwise; onUpdate treats true as "show the
     * placeholder". The date is packed as yyyymmdd, so month 3 and day 5 add 3*100 + 5 = 305 to
     * year*10000, giving a number that compares in calendar order.
     */
    private boolean startHolidayFetch(Context context) {
        Locale locale = Locale.getDefault();
        AppLogger.INSTANCE.debug("WidgetProvider#getWorldPublicHoliday locale:" + locale);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 makes the packed month run from 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int currentDate = year * 10000 + month * 100 + date;
        AppLogger.INSTANCE.info("WidgetProvider#getWorldPublicHoliday currentDate:" + currentDate);

        boolean isNeeded;
        // equals needs an exact match, so only ja_JP (JAPAN) and bare ja (JAPANESE) take this
        // branch; any other Japanese variant goes through CalendarIdResolver below. "japan" is the
        // storage key FileManager uses for this list.
        if (Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale)) {
            isNeeded = FileManager.INSTANCE.isNeededUpdateHoliday(context, "japan", currentDate);
            AppLogger.INSTANCE.info("WidgetProvider#getWorldPublicHoliday isNeeded:" + isNeeded);
            // All three checks must pass. With no network, or off the main thread, the method
            // falls through to return false, and the widget is drawn normally with whatever
            // holiday data is already stored.
            if (isNeeded && AndroidUtils.INSTANCE.isNetworkAvailable(context) &&
                    AndroidUtils.INSTANCE.isOnMainThread()) {
                // From API 30 (R) HolidayLoader.load() is used, and below that
                // HolidayTask.execute(). The null check means a repeat update while a loader is
                // pending starts nothing new.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (japanTask == null) {
                        japanTask = new HolidayLoader(context, currentDate, this);
                        japanTask.load();
                    }
                } else {
                    if (japanLegacyTask == null) {
                        japanLegacyTask = new HolidayTask(context, currentDate, this);
                        japanLegacyTask.execute();
                    }
                }
                // The method returns true even when no new loader was created because one was
                // already pending, so the placeholder stays up until onHolidaysLoaded runs.
                AppLogger.INSTANCE.info("WidgetProvider#getWorldPublicHoliday isProcessing:" + true);
                return true;
            }
        } else {
            // A null id means no holiday calendar is known for this locale, so no fetch is tried
            // and the method returns false.
            String localeStr = CalendarIdResolver.calendarIdFor(locale);
            AppLogger.INSTANCE.info("WidgetProvider#getWorldPublicHoliday localeStr:" + localeStr);

            if (localeStr != null) {
                // The resolved id is both the FileManager storage key and the localeStr the loader
                // passes back to onHolidaysLoaded, where it is used to save the list.
                isNeeded = FileManager.INSTANCE.isNeededUpdateHoliday(context, localeStr, currentDate);
                AppLogger.INSTANCE.info("WidgetProvider#getWorldPublicHoliday isNeeded:" + isNeeded);
                if (isNeeded && AndroidUtils.INSTANCE.isNetworkAvailable(context) &&
                        AndroidUtils.INSTANCE.isOnMainThread()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (worldTask == null) {
                            worldTask = new LocaleHolidayLoader(context, localeStr, currentDate, this);
                            worldTask.load();
                        }
                    } else {
                        if (worldLegacyTask == null) {
                            worldLegacyTask = new LocaleHolidayTask(context, localeStr, currentDate, this);
                            worldLegacyTask.execute();
                        }
                    }
                    AppLogger.INSTANCE.info("WidgetProvider#getWorldPublicHoliday isProcessing:" + true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scrolls list-format widgets to the day held in CalendarState.getDayOfMonth();
     * scrollToCurrentPosition uses getTodayDay() instead. A day of 0 means no day, and nothing is
     * scrolled. Day 15, for example, asks ScheduleCache.indexOfDay(14) for its row. The scroll is
     * posted 250 ms later on the main looper, so it reaches the widget after the full redraw that
     * onReceive runs right after this call.
     */
    private void scrollToPreviousPosition(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int themeMode = ColorManager.INSTANCE.getThemeMode(context);
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(context);
        // The root layout is picked with the same theme and font size as buildRemoteViews, so the
        // list view id exists in it. This RemoteViews carries only the scroll action and is sent
        // as a partial update.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), LayoutIds.rootLayout(layouts, themeMode, fontSize));

        CalendarState calendarState = CalendarState.Companion.getInstance(context);
        Intrinsics.checkNotNull(calendarState);
        int todayOfMonth = calendarState.getDayOfMonth();
        if (todayOfMonth == 0) {
            return;
        }

        ScheduleCache scheduleCache = ScheduleCache.Companion.get(context);
        Intrinsics.checkNotNull(scheduleCache);
        // indexOfDay takes a zero-based day, which is why 1 is subtracted from the day of month.
        final int position = scheduleCache.indexOfDay(todayOfMonth - 1);

        // One remoteView and one position serve every widget. Widgets in grid format (anything
        // other than 0) get no scroll.
        for (int appWidgetId : appWidgetIds) {
            int selectedFormat = FormatManager.getSelectedFormat(context, appWidgetId);
            // 0 is the list format
            if (selectedFormat == 0) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(() -> setListScrollPosition(remoteView, position, appWidgetManager, appWidgetId), 250);
            }
        }
    }

    /**
     * partiallyUpdateAppWidget merges the scroll into the widget's current views rather than
     * replacing them. Any exception is logged and dropped, so a failing widget id cannot throw out
     * of the posted Handler callback.
     */
    private static void setListScrollPosition(RemoteViews remoteView, int position, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            remoteView.setScrollPosition(R.id.stamp_schedule_list_view, position);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
        } catch (Exception e) {
            AppLogger.INSTANCE.error("SsWidgetProvider#run error:" + e.getMessage());
        }
    }

    /**
     * Called when CURRENT or USER_PRESENT finds the calendar already on today's month; onReceive
     * then returns without a full redraw, so this delayed partial update is the only change the
     * widgets see.
     */
    private void scrollToCurrentPosition(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int themeMode = ColorManager.INSTANCE.getThemeMode(context);
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(context);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), LayoutIds.rootLayout(layouts, themeMode, fontSize));

        CalendarState calendarState = CalendarState.Companion.getInstance(context);
        Intrinsics.checkNotNull(calendarState);
        int todayOfMonth = calendarState.getTodayDay();
        if (todayOfMonth == 0) {
            return;
        }

        ScheduleCache scheduleCache = ScheduleCache.Companion.get(context);
        Intrinsics.checkNotNull(scheduleCache);
        final int position = scheduleCache.indexOfDay(todayOfMonth - 1);

        for (int appWidgetId : appWidgetIds) {
            int selectedFormat = FormatManager.getSelectedFormat(context, appWidgetId);
            if (selectedFormat == 0) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(() -> updateListScrollPosition(remoteView, position, appWidgetManager, appWidgetId), 250);
            }
        }
    }

    private static void updateListScrollPosition(RemoteViews remoteView, int position, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            remoteView.setScrollPosition(R.id.stamp_schedule_list_view, position);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
        } catch (Exception e) {
            AppLogger.INSTANCE.error("SsWidgetProvider#run error:" + e.getMessage());
        }
    }

    /**
     * Saves the loaded list under the locale id and packed date, then redraws every placed
     * instance of this provider so the placeholder is replaced by the calendar.
     */
    @Override
    public void onHolidaysLoaded(Context context, String localeStr, int date, List<Holiday> holidays) {
        AppLogger.INSTANCE.info("WidgetProvider#onCompleted");
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNull(localeStr);
        FileManager.INSTANCE.saveHolidayList(context, localeStr, date, holidays);

        ComponentName componentName = new ComponentName(context.getPackageName(), SsWidgetProvider.class.getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // The redraw runs while the loader fields are still set, so any startHolidayFetch inside
        // it cannot create a second loader.
        onUpdate(context, appWidgetManager, appWidgetIds);

        // All four fields are cleared whichever loader finished, so the next out-of-date check can
        // start a fresh fetch.
        if (japanLegacyTask != null) {
            japanLegacyTask = null;
        }
        if (worldLegacyTask != null) {
            worldLegacyTask = null;
        }
        if (japanTask != null) {
            japanTask = null;
        }
        if (worldTask != null) {
            worldTask = null;
        }
    }

    /**
     * Drops each removed widget's saved format choice and cancels the alarms AlarmScheduler holds
     * for those ids.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppLogger.INSTANCE.debug("WidgetProvider#onDeleted");

        FormatManager.deleteSelectedFormats(context, appWidgetIds);
        AlarmScheduler.INSTANCE.cancelAlarms(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * super.onReceive already sends the framework actions (update, deleted and so on) to onUpdate
     * and onDeleted. The switch below handles the app's own actions, and every case that breaks
     * instead of returning ends in the full redraw and alarm rescheduling at the bottom.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        AppLogger.INSTANCE.info("WidgetProvider#onReceive in");

        ComponentName cmpName = new ComponentName(context.getPackageName(), SsWidgetProvider.class.getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // ids covers every placed instance of this widget, not only the one whose button was
        // tapped.
        int[] ids = appWidgetManager.getAppWidgetIds(cmpName);

        String action = intent.getAction();
        // A missing action is treated as an update, so a bare intent still redraws.
        if (action == null) {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
        }
        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ACTION_APPWIDGET_UPDATE");
                break;
            case "jp.co.gartalio.simpleschedulewidget.INVALIDATE":
                AppLogger.INSTANCE.info("WidgetProvider#onReceive INVALIDATE");
                break;
            // advanceMonth returns false when nothing changed. Returning here skips the redraw and
            // leaves the alarm schedule as it is.
            case "jp.co.gartalio.simpleschedulewidget.NEXT": {
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ButtonNextClicked");
                CalendarState calendarState = CalendarState.Companion.getInstance(context);
                Intrinsics.checkNotNull(calendarState);
                boolean isChanged = calendarState.advanceMonth();
                if(!isChanged) {
                    return;
                }
            }
            break;
            case "jp.co.gartalio.simpleschedulewidget.PREV": {
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ButtonPrevClicked");
                CalendarState calendarState = CalendarState.Companion.getInstance(context);
                Intrinsics.checkNotNull(calendarState);
                boolean isChanged = calendarState.retreatMonth();
                if(!isChanged) {
                    return;
                }
            }
            break;
            // reloadIfChanged returns false when the state is already current. The widgets are
            // then only scrolled to today and not redrawn; otherwise the switch breaks to the full
            // redraw.
            case "jp.co.gartalio.simpleschedulewidget.CURRENT": {
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ButtonCurrentClicked");
                CalendarState calendarState = CalendarState.Companion.getInstance(context);
                Intrinsics.checkNotNull(calendarState);
                boolean isChanged = calendarState.reloadIfChanged();
                if(!isChanged) {
                    scrollToCurrentPosition(context, appWidgetManager, ids);
                    return;
                }
            }
            break;
            // The target date comes from the "key" extra, and checkNotNull throws if it is
            // missing. The scroll is queued before the redraw below, and its delay lets it land
            // after that redraw.
            case "jp.co.gartalio.simpleschedulewidget.SPECIFIC_DATE": {
                String dateStr = intent.getStringExtra("key");
                CalendarState calendarState = CalendarState.Companion.getInstance(context);
                Intrinsics.checkNotNull(calendarState);
                Intrinsics.checkNotNull(dateStr);
                calendarState.setDateFromKey(dateStr);
                scrollToPreviousPosition(context, appWidgetManager, ids);
            }
            break;
            // The widget id comes from the "request_code" extra and is 0 if absent. Only that
            // widget's format is toggled and redrawn, and the early return skips alarm
            // rescheduling.
            case "jp.co.gartalio.simpleschedulewidget.SWITCH": {
                int appWidgetId = intent.getIntExtra("request_code", 0);
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ButtonSwitchClicked format:" +
                        FormatManager.toggleSelectedFormat(context, appWidgetId));

                onUpdate(context, appWidgetManager, new int[]{appWidgetId});
                return;
            }
            // onDeleted has already run through super.onReceive, so this only logs, and the
            // remaining widgets are redrawn below.
            case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ACTION_APPWIDGET_DELETED");
                break;
            // An unlock (ACTION_USER_PRESENT) uses the same logic as the CURRENT button: the
            // calendar returns to today if the date has moved, otherwise the list is only
            // scrolled.
            case Intent.ACTION_USER_PRESENT:
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ButtonCurrentClicked");
                CalendarState calendarState = CalendarState.Companion.getInstance(context);
                Intrinsics.checkNotNull(calendarState);
                boolean isChanged = calendarState.reloadIfChanged();
                if(!isChanged) {
                    scrollToCurrentPosition(context, appWidgetManager, ids);
                    return;
                }
                break;
            // A scheduled alarm redraws every widget and books the next alarm.
            case "jp.co.gartalio.simpleschedulewidget.ALARM_FIRED":
                AppLogger.INSTANCE.info("WidgetProvider#onReceive ALARM_FIRED");
                break;
            // Any other action is logged and ignored, with no redraw.
            default:
                AppLogger.INSTANCE.info("WidgetProvider#onReceive Action:" + action);
                return;
        }

        // Refresh all widgets and reschedule the next alarm
        onUpdate(context, appWidgetManager, ids);
        // Runs only after the redraw, and it is given every widget id, not only the one that
        // triggered the broadcast.
        AlarmScheduler.INSTANCE.scheduleNextAlarm(context, ids);
        AppLogger.INSTANCE.info("WidgetProvider#onReceive out");
    }

    /**
     * Preferences are read once and shared by every widget in the batch. The list-data
     * notification at the end makes the RemoteViewsFactory behind the list view reload its rows,
     * so list content stays in step with the new views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Checked once before the loop, so either every widget in this batch shows the placeholder
        // or none does.
        boolean isProcessing = startHolidayFetch(context);

        int themeMode = ColorManager.INSTANCE.getThemeMode(context);
        int headerLayout = WidgetPrefs.INSTANCE.getHeaderLayout(context);
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(context);
        boolean isEnglishWeek = WidgetPrefs.INSTANCE.isDayOfWeekInEnglish(context);
        boolean isLockedInput = WidgetPrefs.INSTANCE.isLockScheduleInput(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews remoteViews;
            if (isProcessing) {
                remoteViews = buildPlaceholderViews(context);
            } else {
                remoteViews = buildRemoteViews(context, i, appWidgetIds, themeMode,
                        headerLayout, fontSize, isEnglishWeek, isLockedInput);
            }
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
            AppLogger.INSTANCE.info("WidgetProvider#onUpdate appWidgetId:(" + i + "," + appWidgetIds[i] + ")");
        }
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stamp_schedule_list_view);
    }

    /**
     * Builds one widget's full views. index picks the widget in appWidgetIds, and that id is used
     * as the PendingIntent request code so each widget's buttons stay apart from the others'.
     */
    private RemoteViews buildRemoteViews(Context context, int index, int[] appWidgetIds,
            int themeMode, int headerLayout, int fontSize, boolean isEnglishWeek, boolean isLockedInput) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                LayoutIds.rootLayout(layouts, themeMode, fontSize));
        // The header is a separate layout chosen from theme, header shape and font size, and it is
        // nested into the root's header container.
        RemoteViews headerView = new RemoteViews(context.getPackageName(),
                LayoutIds.headerLayout(layouts, themeMode, headerLayout, fontSize));
        views.addView(R.id.stamp_schedule_header_view, null);
        views.addView(R.id.stamp_schedule_header_view, headerView);

        CalendarState calendarState = CalendarState.Companion.getInstance(context);
        Intrinsics.checkNotNull(calendarState);
        // The month text, month name (English or not, by the isEnglishWeek setting) and year all
        // come from the shared CalendarState, so every widget shows the same month.
        views.setTextViewText(R.id.stamp_schedule_month_view, calendarState.getMonthString());

        calendarState = CalendarState.Companion.getInstance(context);
        Intrinsics.checkNotNull(calendarState);
        views.setTextViewText(R.id.stamp_schedule_month_eng_view, calendarState.getMonthName(isEnglishWeek));

        calendarState = CalendarState.Companion.getInstance(context);
        Intrinsics.checkNotNull(calendarState);
        views.setTextViewText(R.id.stamp_schedule_year_view, calendarState.getYearString());

        // The description text is hidden in the normal view; buildPlaceholderViews is where it is
        // shown.
        views.setViewVisibility(R.id.stamp_schedule_description, View.INVISIBLE);

        int alphaPercent = WidgetPrefs.INSTANCE.getBackgroundAlphaPercent(context);
        // setInt calls the named method on the target view with this value, so the stored percent
        // preference is passed to setImageAlpha as it is.
        views.setInt(R.id.stamp_schedule_background_view, METHOD_NAME_SET_IMAGE_ALPHA, alphaPercent);

        // The background colour is stored as HSV and turned into an ARGB int. The same colour
        // filter goes on the background and on its frame so the two match.
        int color = Color.HSVToColor(WidgetPrefs.INSTANCE.getBackgroundColor(context));
        views.setInt(R.id.stamp_schedule_background_view, METHOD_NAME_SET_COLOR_FILTER, color);
        views.setInt(R.id.stamp_schedule_background_frame_view, METHOD_NAME_SET_COLOR_FILTER, color);

        int visibility = (WidgetPrefs.INSTANCE.isShowingBackgroundEdge(context)) ? View.VISIBLE : View.INVISIBLE;
        views.setViewVisibility(R.id.stamp_schedule_background_frame_view, visibility);

        // Only the value 1 shows the grid, built by WidgetGridBuilder; every other value,
        // including unknown ones, shows the list.
        int selectedFormat = FormatManager.getSelectedFormat(context, appWidgetIds[index]);
        // 1 is the calendar grid format
        if (selectedFormat == 1) {
            WidgetGridBuilder.INSTANCE.updateWidget(context, appWidgetIds[index], views);
            views.setViewVisibility(R.id.stamp_schedule_list_view, View.INVISIBLE);
            views.setViewVisibility(R.id.stamp_schedule_grid_view, View.VISIBLE);
        } else {
            // The list's rows come from SsWidgetService, which returns a ScheduleListFactory. The
            // same service intent is used for every widget.
            Intent serviceIntent = new Intent(context, SsWidgetService.class);
            views.setRemoteAdapter(R.id.stamp_schedule_list_view, serviceIntent);
            views.setViewVisibility(R.id.stamp_schedule_list_view, View.VISIBLE);
            views.setViewVisibility(R.id.stamp_schedule_grid_view, View.INVISIBLE);
        }
        Intent listIntent;
        // When input is locked, row taps resolve to an intent with no target activity. Its package
        // keeps it explicit, so no one can fill in another target for this mutable PendingIntent.
        if (isLockedInput) {
            listIntent = new Intent().setPackage(context.getPackageName());
        } else {
            listIntent = new Intent(context, SsEditActivity.class);
        }
        // Each list row's fill-in intent is merged into this template. From API 31 (S) the
        // mutability flag must be given explicitly, and the template has to be mutable so that the
        // merge can add the row's data.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context,
                    appWidgetIds[index], listIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context,
                    appWidgetIds[index], listIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setPendingIntentTemplate(R.id.stamp_schedule_list_view, pendingIntent);

        // The broadcast is addressed to this provider component, so only onReceive here gets it.
        // FLAG_IMMUTABLE exists only from API 23 (M), hence the version split.
        Intent nextIntent = new Intent("jp.co.gartalio.simpleschedulewidget.NEXT");
        nextIntent.setComponent(new ComponentName(context.getPackageName(),
                SsWidgetProvider.class.getName()));
        PendingIntent nextPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nextPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetIds[index], nextIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            nextPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetIds[index], nextIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.stamp_schedule_next_view, nextPendingIntent);

        // The previous-month button follows the same pattern as the next-month one. Because the
        // action differs, its PendingIntent stays separate even though the request code is the
        // same.
        Intent prevIntent = new Intent("jp.co.gartalio.simpleschedulewidget.PREV");
        prevIntent.setComponent(new ComponentName(context.getPackageName(),
                SsWidgetProvider.class.getName()));
        PendingIntent prevPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prevPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetIds[index], prevIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            prevPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetIds[index], prevIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.stamp_schedule_prev_view, prevPendingIntent);

        // The jump-to-today button is wired only when the header shape setting is 1.
        if (headerLayout == 1) {
            Intent currentIntent = new Intent("jp.co.gartalio.simpleschedulewidget.CURRENT");
            currentIntent.setComponent(new ComponentName(context.getPackageName(),
                    SsWidgetProvider.class.getName()));
            PendingIntent currentPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                currentPendingIntent = PendingIntent.getBroadcast(context,
                        appWidgetIds[index], currentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                currentPendingIntent = PendingIntent.getBroadcast(context,
                        appWidgetIds[index], currentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.stamp_schedule_current_view, currentPendingIntent);
        }

        // The widget id travels as the "request_code" extra. Extras do not count when
        // PendingIntents are matched, so the id is also used as the request code; otherwise
        // FLAG_UPDATE_CURRENT would let the last widget's id overwrite every other widget's switch
        // intent.
        Intent switchIntent = new Intent("jp.co.gartalio.simpleschedulewidget.SWITCH");
        switchIntent.putExtra("request_code", appWidgetIds[index]);
        switchIntent.setComponent(new ComponentName(context.getPackageName(),
                SsWidgetProvider.class.getName()));
        PendingIntent switchPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switchPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetIds[index], switchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            switchPendingIntent = PendingIntent.getBroadcast(context,
                    appWidgetIds[index], switchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.stamp_schedule_switch_view, switchPendingIntent);

        return views;
    }

    /**
     * The placeholder always uses the default root layout, whatever the theme or font size. It
     * shows only the description and the background settings, with no list adapter or button
     * intents.
     */
    private RemoteViews buildPlaceholderViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.stamp_schedule_root_view_default);
        views.setViewVisibility(R.id.stamp_schedule_description, View.VISIBLE);

        int alphaPercent = WidgetPrefs.INSTANCE.getBackgroundAlphaPercent(context);
        views.setInt(R.id.stamp_schedule_background_view, METHOD_NAME_SET_IMAGE_ALPHA, alphaPercent);

        int color = Color.HSVToColor(WidgetPrefs.INSTANCE.getBackgroundColor(context));
        views.setInt(R.id.stamp_schedule_background_view, METHOD_NAME_SET_COLOR_FILTER, color);
        views.setInt(R.id.stamp_schedule_background_frame_view, METHOD_NAME_SET_COLOR_FILTER, color);

        int visibility = (WidgetPrefs.INSTANCE.isShowingBackgroundEdge(context)) ? View.VISIBLE : View.INVISIBLE;
        views.setViewVisibility(R.id.stamp_schedule_background_frame_view, visibility);

        return views;
    }

    /**
     * Maps theme, font size and header shape to layout resource ids. The static entry points take
     * the shared instance kept in the layouts field.
     */
    public static final class LayoutIds {

        private LayoutIds() {
        }

        public static final int rootLayout(LayoutIds instance, int theme, int fontSize) {
            return instance.selectRootLayout(theme, fontSize);
        }

        public static final int headerLayout(LayoutIds instance, int theme, int shape, int fontSize) {
            return instance.selectHeaderLayout(theme, shape, fontSize);
        }

        // theme 1 is reversed; font size 0 small, 2 large, 3 tiny, otherwise default
        private int selectRootLayout(int theme, int fontSize) {
            // Any theme other than 1 uses the non-reverse set of layouts.
            int layout;
            if (theme == 1) {
                switch (fontSize) {
                    case 0:
                        layout = R.layout.stamp_schedule_root_view_small_reverse;
                        break;
                    case 2:
                        layout = R.layout.stamp_schedule_root_view_large_reverse;
                        break;
                    case 3:
                        layout = R.layout.stamp_schedule_root_view_tiny_reverse;
                        break;
                    default:
                        layout = R.layout.stamp_schedule_root_view_default_reverse;
                        break;
                }
            } else {
                switch (fontSize) {
                    case 0:
                        layout = R.layout.stamp_schedule_root_view_small;
                        break;
                    case 2:
                        layout = R.layout.stamp_schedule_root_view_large;
                        break;
                    case 3:
                        layout = R.layout.stamp_schedule_root_view_tiny;
                        break;
                    default:
                        layout = R.layout.stamp_schedule_root_view_default;
                        break;
                }
            }
            return layout;
        }

        // shape 0 is the single-row header, otherwise the triple-row one
        private int selectHeaderLayout(int theme, int shape, int fontSize) {
            int layout;
            if (theme == 1) {
                switch (fontSize) {
                    // The case order in this switch changes nothing: font sizes 0, 2 and 3 pick
                    // small, large and tiny, and any other value, 1 included, picks default, the
                    // same mapping as the root layout.
                    default:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_default_reverse
                                : R.layout.stamp_schedule_header_view_default_triple_reverse;
                        break;
                    case 0:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_small_reverse
                                : R.layout.stamp_schedule_header_view_small_triple_reverse;
                        break;
                    case 2:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_large_reverse
                                : R.layout.stamp_schedule_header_view_large_triple_reverse;
                        break;
                    case 3:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_tiny_reverse
                                : R.layout.stamp_schedule_header_view_tiny_triple_reverse;
                        break;
                }
            } else {
                switch (fontSize) {
                    default:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_default
                                : R.layout.stamp_schedule_header_view_default_triple;
                        break;
                    case 0:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_small
                                : R.layout.stamp_schedule_header_view_small_triple;
                        break;
                    case 2:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_large
                                : R.layout.stamp_schedule_header_view_large_triple;
                        break;
                    case 3:
                        layout = (shape == 0)
                                ? R.layout.stamp_schedule_header_view_tiny
                                : R.layout.stamp_schedule_header_view_tiny_triple;
                        break;
                }
            }
            return layout;
        }
    }

    /**
     * The shared instance passed to LayoutIds.rootLayout and headerLayout by every caller in this
     * class.
     */
    public static final LayoutIds layouts = new LayoutIds();

    /**
     * Names of the methods RemoteViews.setInt calls on the background views. They must match those
     * view methods exactly, or applying the views fails.
     */
    private static final String METHOD_NAME_SET_IMAGE_ALPHA = "setImageAlpha";
    private static final String METHOD_NAME_SET_COLOR_FILTER = "setColorFilter";
}
