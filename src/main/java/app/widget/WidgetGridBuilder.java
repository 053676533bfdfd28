/*
 * Fills a home-screen widget's RemoteViews with a month calendar: first the weekday header, then
 * 37 day cells, each with its number, colours, up to three schedule badges and a tap action.
 * updateWidget reads the display settings once, calls setDayOfWeekViews for the header and
 * createGridItems for the cell model, and then walks the cells in order, using setGridPadding,
 * getEventColor and getStampResource for each one. View ids are looked up by name ("grid", "frame"
 * and "image" plus the index, and the image ids with "_1" and "_2"). The builder keeps no state,
 * and INSTANCE is only an entry point.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import app.format.ScheduleDao;
import app.manager.CalendarState;
import app.manager.ColorManager;
import app.manager.ScheduleCache;
import app.manager.WidgetPrefs;
import app.util.AndroidUtils;
import app.util.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.gartalio.simpleschedulewidget.R;
import jp.co.gartalio.simpleschedulewidget.SsEditActivity;

/**
 * カレンダーグリッド描画ロジックを集約する
 */
public final class WidgetGridBuilder {
    /**
     * Private, so INSTANCE is the only instance.
     */
    private WidgetGridBuilder() {
    }

    public static final WidgetGridBuilder INSTANCE = new WidgetGridBuilder();

    /**
     * スケジュールグリッド用ビューをキャッシュから作成
     *
     * @param context 　Context
     * @param appWidgetId ウィジェットID
     * @param remoteView リモートビュー
     */
    public final void updateWidget(@NonNull Context context, int appWidgetId, @NonNull RemoteViews remoteView) {
        // スケジュールキャッシュを更新
        ScheduleCache.Companion.get(context);

        // Preferences are read once per update and passed down to the helpers, so a single pass
        // renders every cell with the same settings.
        int fontSize = WidgetPrefs.INSTANCE.getFontSize(context);
        boolean isEngDayOfWeek = WidgetPrefs.INSTANCE.isDayOfWeekInEnglish(context);
        boolean isBlueSaturday = WidgetPrefs.INSTANCE.isBlueSaturday(context);
        boolean isMonday = WidgetPrefs.INSTANCE.isMondayStart(context);
        boolean isShowBadge = WidgetPrefs.INSTANCE.isShowingScheduleBadge(context);
        int badgeSize =  WidgetPrefs.INSTANCE.getScheduleBadgeSize(context);
        // Seven names in Sunday-first order, which setDayOfWeekViews relies on: index 0 always
        // gets the Sunday colour and index 6 the Saturday colour.
        String[] dayNames = CalendarState.Companion.getInstance(context).getLocalizedDayNames(isEngDayOfWeek);
        boolean isVisibleGrid = WidgetPrefs.INSTANCE.isShowingGrid(context);
        boolean isLock = WidgetPrefs.INSTANCE.isLockScheduleInput(context);
        int themeMode = ColorManager.INSTANCE.getThemeMode(context);

        // 曜日の色変更とフォントサイズ変更
        setDayOfWeekViews(context, remoteView, fontSize, isBlueSaturday, isMonday, dayNames);
        // リストアイテムリスト作成
        ArrayList<GridItem> gridItems = createGridItems(context, isMonday, isShowBadge);
        Resources activityRes = context.getResources();
        String activityPkg = context.getPackageName();
        // INVISIBLE rather than GONE keeps the space of the line views, so hiding the grid does
        // not shift the cells.
        int visibility = (isVisibleGrid) ? View.VISIBLE : View.INVISIBLE;
        remoteView.setViewVisibility(R.id.grid_top, visibility);
        // The six left-edge line views, grid_left0 to grid_left5, follow the visibility of the top
        // line.
        for (int i = 0; i < 6; i++) {
            int id = activityRes.getIdentifier("grid_left" + i, "id", activityPkg);
            remoteView.setViewVisibility(id, visibility);
        }
        // リストアイテムデータセット
        for (int i = 0; i < 37; i++) {
            // All 37 cells are written on every update, blanks included; createGridItems returns
            // exactly 37 items, so get(i) stays in range.
            GridItem gridItem = gridItems.get(i);
            // getIdentifier returns 0 for a name the layout lacks, so the grid, frame and image
            // ids must exist for every index from 0 to 36.
            int txtId = activityRes.getIdentifier("grid" + i, "id", activityPkg);
            int frameId = activityRes.getIdentifier("frame" + i, "id", activityPkg);
            remoteView.setTextViewText(txtId, gridItem.getDayText());

            // パディングセットはフォントサイズ後
            setGridPadding(context, remoteView, txtId, fontSize);

            // 背景をグリッド表示／非表示に応じて変更（1:反転テーマ）
            if (themeMode == 1) {
                // There are four frame backgrounds: grid shown or hidden, each in a reversed-theme
                // and a plain variant. Any themeMode other than 1 takes the plain pair.
                remoteView.setInt(frameId, "setBackgroundResource", (isVisibleGrid) ? R.drawable.selector_grid_reverse : R.drawable.selector_grid_invisible_reverse);
            } else {
                remoteView.setInt(frameId, "setBackgroundResource", (isVisibleGrid) ? R.drawable.selector_grid : R.drawable.selector_grid_invisible);
            }

            // 当日背景色変更
            if (gridItem.isToday) {
                // 当日
                if (themeMode == 1) {
                    remoteView.setInt(txtId, "setBackgroundResource", R.color.backgroundTodayReverse);
                } else {
                    remoteView.setInt(txtId, "setBackgroundResource", R.color.backgroundToday);
                }
            } else {
                // Every cell receives a background call in one branch or the other, so the result
                // never rests on the layout's default.
                remoteView.setInt(txtId, "setBackgroundColor", Color.TRANSPARENT);
            }

            // Starts at 0, but every branch below assigns a colour. Today cells choose between the
            // today Sunday colour, the today Saturday colour and the default background colour;
            // other cells choose between the Sunday, Saturday and subtext colours. Saturday gets
            // its own colour only when isBlueSaturday is set.
            int daySymbolColor = 0x00;
            // 当日文字色
            if (gridItem.isToday) {
                // isHoliday is checked before the weekday, so a holiday that falls on a Saturday
                // or a weekday still takes the Sunday colour.
                if (gridItem.isHoliday) {
                    // 日曜・祝日
                    daySymbolColor = ColorManager.INSTANCE.getTodaySundayColor(context);
                } else {
                    switch (gridItem.weekday) {
                        case Calendar.SUNDAY:
                            // 日曜日
                            daySymbolColor = ColorManager.INSTANCE.getTodaySundayColor(context);
                            break;
                        case Calendar.SATURDAY:
                            // 土曜日
                            if (isBlueSaturday) {
                                daySymbolColor = ColorManager.INSTANCE.getTodaySaturdayColor(context);
                            } else {
                                daySymbolColor = ColorManager.INSTANCE.getDefaultBackgroundColor(context);
                            }
                            break;
                        default:
                            daySymbolColor = ColorManager.INSTANCE.getDefaultBackgroundColor(context);
                            break;
                    }
                }
            } else {
                if (gridItem.isHoliday) {
                    // 日曜・祝日
                    daySymbolColor = ColorManager.INSTANCE.getSundayColor(context);
                } else {
                    // 通常日
                    switch (gridItem.weekday) {
                        case Calendar.SUNDAY:
                            // 日曜日
                            daySymbolColor = ColorManager.INSTANCE.getSundayColor(context);
                            break;
                        case Calendar.SATURDAY:
                            // 土曜日
                            if (isBlueSaturday) {
                                daySymbolColor = ColorManager.INSTANCE.getSaturdayColor(context);
                            } else {
                                daySymbolColor = ColorManager.INSTANCE.getSubtextColor(context);
                            }
                            break;
                        default:
                            daySymbolColor = ColorManager.INSTANCE.getSubtextColor(context);
                            break;
                    }
                }
            }

            remoteView.setTextColor(txtId, daySymbolColor);

            // Three badge slots per cell: image i shows the first schedule, and image i_1 and
            // image i_2 show the second and third.
            int ssIconId = activityRes.getIdentifier("image" + i, "id", activityPkg);
            int icon1Id = activityRes.getIdentifier("image" + i + "_1", "id", activityPkg);
            int icon2Id = activityRes.getIdentifier("image" + i + "_2", "id", activityPkg);

            // アイコン色・スケジュールがある日
            if (gridItem.hasDay()) {
                // An empty label hides all three badges, and createGridItems gives every day an
                // empty label when badges are off. Blank cells never reach this check, because
                // hasDay() is false for them.
                if (gridItem.label.length() > 0) {
                    remoteView.setInt(ssIconId, "setColorFilter", getEventColor(context, gridItem.label, gridItem.isToday));
                    remoteView.setImageViewResource(ssIconId, getStampResource(badgeSize));
                    remoteView.setViewVisibility(ssIconId, View.VISIBLE);

                    // countEntries and getTextsOfDay take the 0-based index day - 1. With three or
                    // more entries all three badges show, with two the image i_2 badge is hidden,
                    // and with one only the first shows. The extra badges take their colours from
                    // textList entries 1 and 2, while the first badge uses the cell's label.
                    int eventCount = ScheduleCache.Companion.get(context).countEntries(gridItem.getPreviousDayIndex());
                    if (eventCount >= 2) {
                        List<String> textList = ScheduleCache.Companion.get(context).getTextsOfDay(gridItem.getPreviousDayIndex());
                        // Relies on getTextsOfDay returning at least eventCount entries for this
                        // day.
                        remoteView.setInt(icon1Id, "setColorFilter", getEventColor(context, textList.get(1), gridItem.isToday));
                        remoteView.setImageViewResource(icon1Id, getStampResource(badgeSize));
                        remoteView.setViewVisibility(icon1Id, View.VISIBLE);

                        if (eventCount >= 3) {
                            remoteView.setInt(icon2Id, "setColorFilter", getEventColor(context, textList.get(2), gridItem.isToday));
                            remoteView.setImageViewResource(icon2Id, getStampResource(badgeSize));
                            remoteView.setViewVisibility(icon2Id, View.VISIBLE);
                        } else {
                            remoteView.setViewVisibility(icon2Id, View.INVISIBLE);
                        }
                    } else {
                        remoteView.setViewVisibility(icon1Id, View.INVISIBLE);
                        remoteView.setViewVisibility(icon2Id, View.INVISIBLE);
                    }
                } else {
                    remoteView.setViewVisibility(ssIconId, View.INVISIBLE);
                    remoteView.setViewVisibility(icon1Id, View.INVISIBLE);
                    remoteView.setViewVisibility(icon2Id, View.INVISIBLE);
                }
                // When input is locked, the intent names no component and setEnabled(false) below
                // turns off clicks on the frame.
                Intent dateTapIntent;
                if (isLock) {
                    dateTapIntent = new Intent();
                } else {
                    dateTapIntent = new Intent(context, SsEditActivity.class);
                }

                dateTapIntent.putExtra("intent_position", ScheduleCache.Companion.get(context).indexOfDay(gridItem.day - 1));
                // Using the day text as the action keeps each cell's intent distinct.
                // PendingIntent matching ignores extras, and every cell uses the same requestCode,
                // appWidgetId. With one common action, FLAG_UPDATE_CURRENT would leave every cell
                // on a single PendingIntent carrying the last cell's extras.
                dateTapIntent.setAction(gridItem.getDayText());
                PendingIntent contentIntent;
                // From Android 12 on, a PendingIntent must declare its mutability, hence
                // FLAG_IMMUTABLE; older versions pass FLAG_UPDATE_CURRENT alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // SDK31(12.0)以上で追加された挙動対策
                    int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    contentIntent = PendingIntent.getActivity(context, appWidgetId,
                            dateTapIntent, intentFlags);
                } else {
                    contentIntent = PendingIntent.getActivity(context, appWidgetId,
                            dateTapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                remoteView.setOnClickPendingIntent(frameId, contentIntent);
                // The frame is enabled exactly when input is not locked, matching the intent
                // choice above.
                remoteView.setBoolean(frameId, "setEnabled", !isLock);
            } else {
                // Blank padding cells get no badges and a disabled frame, so they ignore taps.
                remoteView.setViewVisibility(ssIconId, View.INVISIBLE);
                remoteView.setViewVisibility(icon1Id, View.INVISIBLE);
                remoteView.setViewVisibility(icon2Id, View.INVISIBLE);
                remoteView.setBoolean(frameId, "setEnabled", false);
            }
        }
    }

    /**
     * スケジュールグリッド用アイテムリストをキャッシュから作成
     *
     * @param context 　Context
     * @param monday 　月曜始まり
     * @param isShowBadge バッジを表示するかどうか
     * @return グリッドアイテムリスト
     */
    @NonNull
    private ArrayList<GridItem> createGridItems(@NonNull Context context, boolean monday, boolean isShowBadge) {
        AppLogger.INSTANCE.log("SsGridUtils#createDataToListItem");
        // One shared instance fills every blank cell. Its day stays 0, so hasDay() is false, and
        // its label stays null, which updateWidget never reads for blanks. Changing a field on it
        // would change every blank at once.
        GridItem emptyItem = new GridItem();
        // 0-based, like the loop index i it is compared with below.
        int todayItemId = CalendarState.Companion.getInstance(context).getTodayDay() - 1;
        ArrayList<GridItem> items = new ArrayList<GridItem>();

        int maxDayOfMonth = CalendarState.Companion.getInstance(context).getMaxDayOfMonth();

        // Counts the blank cells before day 1. With Calendar numbering (SUNDAY is 1), a month that
        // begins on Wednesday (4) gives 3 blanks for a Sunday start; the Monday shift (offset + 6)
        // % 7 turns that into 2. A month beginning on Sunday goes from 0 to 6.
        int dayOfWeekOffset = CalendarState.Companion.getInstance(context).getDayOfWeek(1) - 1;
        if (monday) {
            dayOfWeekOffset = (dayOfWeekOffset + 7 - 1) % 7;
        }

        // 位置調整の空白アイテムを追加
        for (int i = 0; i < dayOfWeekOffset; i++) {
            items.add(emptyItem);
        }

        // 月の実アイテムを追加
        for (int i = 0; i < maxDayOfMonth; i++) {
            GridItem item = new GridItem();
            item.day = i + 1;
            item.weekday = CalendarState.Companion.getInstance(context).getDayOfWeek(item.day);
            // With badges off, each day gets an empty label, which updateWidget treats as having
            // no badges; nextTextOfDay and getDateKey take the 0-based index i.
            item.label = isShowBadge ? ScheduleCache.Companion.get(context).nextTextOfDay(i) : "";
            // The holiday flag comes from ScheduleDao.hasSubject for this day's date key, and
            // updateWidget colours such days like Sundays.
            item.isHoliday = ScheduleDao.INSTANCE.hasSubject(context, 0, CalendarState.Companion.getInstance(context).getDateKey(i));
            if (i == todayItemId) {
                item.isToday = true;
            }
            items.add(item);
        }

        // 残数調整の余り空白アイテムを追加
        for (int i = items.size(); i < 37; i++) {
            items.add(emptyItem);
        }
        // Always 37 items. A 31-day month with 6 leading blanks fills every cell and gets no
        // trailing padding, while a 28-day month with no leading blanks gets 9 trailing blanks.
        return items;
    }

    /**
     * サイズからスタンプ画像を取得
     *
     * @param size スタンプサイズ
     * @return スタンプリソースID
     */
    private int getStampResource(int size) {
        // Maps the badge size setting to a drawable: sizes 1 and 3 to 8 get fixed stamp drawables,
        // while 2 and any other value fall back to stamp_base.
        int resourceId;
        switch (size) {
            case 1:
                resourceId = R.drawable.stamp_5dip;
                break;
            case 3:
                resourceId = R.drawable.stamp_7dip;
                break;
            case 4:
                resourceId = R.drawable.stamp_8dip;
                break;
            case 5:
                resourceId = R.drawable.stamp_9dip;
                break;
            case 6:
                resourceId = R.drawable.stamp_10dip;
                break;
            case 7:
                resourceId = R.drawable.stamp_11dip;
                break;
            case 8:
                resourceId = R.drawable.stamp_12dip;
                break;
            default:
                resourceId = R.drawable.stamp_base;
                break;
        }
        return resourceId;
    }

    /**
     * イベントグラフィック色取得
     *
     * @param context context
     * @param todayFlag トゥデイかどうかのフラグ
     * @param eventLabel イベントラベル
     */
    private int getEventColor(Context context, String eventLabel, boolean todayFlag) {
        int eventColor;
        // A result of -1 from parseBadgeColor means the label has no colour; in that case today
        // cells use the background colour and all other cells use the stamp colour.
        eventColor = ColorManager.INSTANCE.parseBadgeColor(context, eventLabel);
        if (eventColor == -1) {
            if (todayFlag) {
                eventColor = ColorManager.INSTANCE.getBackgroundColor(context);
            } else {
                eventColor = ColorManager.INSTANCE.getStampColor(context);
            }
        }
        return eventColor;
    }

    /**
     * リモートビューの曜日テキストフォント色・サイズ変更メソッド
     *
     * @param context context
     * @param remoteView widget設定
     * @param fontSize フォントサイズ
     * @param isSaturdayColored 土曜日を色表示するか
     * @param mondayFlag 月曜始まりフラグ
     * @param dayOfWeeks 曜日配列
     */
    private void setDayOfWeekViews(@NonNull Context context, @NonNull RemoteViews remoteView, int fontSize, boolean isSaturdayColored, boolean mondayFlag, @NonNull String[] dayOfWeeks) {
        // Header label size in sp by font size setting: 0 gives 10, 2 gives 14, 3 gives 8, and 1
        // or any other value keeps 12. setGridPadding keys the day-number size on the same setting
        // values.
        int dayOfWeekSize = 12;

        switch (fontSize) {
            case 0:
                dayOfWeekSize = 10;
                break;
            case 2:
                dayOfWeekSize = 14;
                break;
            case 3:
                dayOfWeekSize = 8;
                break;
            default:
                break;
        }
        int dayOfWeekColor = ColorManager.INSTANCE.getSubtextColor(context);
        remoteView.setTextViewTextSize(R.id.day_of_week_1, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);
        remoteView.setTextViewTextSize(R.id.day_of_week_2, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);
        remoteView.setTextViewTextSize(R.id.day_of_week_3, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);
        remoteView.setTextViewTextSize(R.id.day_of_week_4, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);
        remoteView.setTextViewTextSize(R.id.day_of_week_5, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);
        remoteView.setTextViewTextSize(R.id.day_of_week_6, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);
        remoteView.setTextViewTextSize(R.id.day_of_week_7, TypedValue.COMPLEX_UNIT_SP, dayOfWeekSize);

        // dayOfWeeks is Sunday-first. A Monday start puts index 0 in the last slot, day_of_week_7,
        // and indices 1 to 6 in slots 1 to 6, so Saturday lands in slot 6. A Sunday start puts
        // index n in slot n + 1, so Saturday lands in slot 7. The Sunday colour and the optional
        // Saturday colour follow those slots.
        if (mondayFlag) {
            // 月曜始まり
            remoteView.setTextViewText(R.id.day_of_week_7, dayOfWeeks[0]);
            remoteView.setTextViewText(R.id.day_of_week_1, dayOfWeeks[1]);
            remoteView.setTextViewText(R.id.day_of_week_2, dayOfWeeks[2]);
            remoteView.setTextViewText(R.id.day_of_week_3, dayOfWeeks[3]);
            remoteView.setTextViewText(R.id.day_of_week_4, dayOfWeeks[4]);
            remoteView.setTextViewText(R.id.day_of_week_5, dayOfWeeks[5]);
            remoteView.setTextViewText(R.id.day_of_week_6, dayOfWeeks[6]);

            remoteView.setTextColor(R.id.day_of_week_7, ColorManager.INSTANCE.getSundayColor(context));
            remoteView.setTextColor(R.id.day_of_week_1, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_2, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_3, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_4, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_5, dayOfWeekColor);
            // 土曜着色
            if (isSaturdayColored) {
                remoteView.setTextColor(R.id.day_of_week_6, ColorManager.INSTANCE.getSaturdayColor(context));
            } else {
                remoteView.setTextColor(R.id.day_of_week_6, dayOfWeekColor);
            }
        } else {
            // 日曜始まり
            remoteView.setTextViewText(R.id.day_of_week_1, dayOfWeeks[0]);
            remoteView.setTextViewText(R.id.day_of_week_2, dayOfWeeks[1]);
            remoteView.setTextViewText(R.id.day_of_week_3, dayOfWeeks[2]);
            remoteView.setTextViewText(R.id.day_of_week_4, dayOfWeeks[3]);
            remoteView.setTextViewText(R.id.day_of_week_5, dayOfWeeks[4]);
            remoteView.setTextViewText(R.id.day_of_week_6, dayOfWeeks[5]);
            remoteView.setTextViewText(R.id.day_of_week_7, dayOfWeeks[6]);

            remoteView.setTextColor(R.id.day_of_week_1, ColorManager.INSTANCE.getSundayColor(context));
            remoteView.setTextColor(R.id.day_of_week_2, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_3, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_4, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_5, dayOfWeekColor);
            remoteView.setTextColor(R.id.day_of_week_6, dayOfWeekColor);
            // 土曜着色
            if (isSaturdayColored) {
                remoteView.setTextColor(R.id.day_of_week_7, ColorManager.INSTANCE.getSaturdayColor(context));
            } else {
                remoteView.setTextColor(R.id.day_of_week_7, dayOfWeekColor);
            }
        }
    }

    /**
     * リモートビューグリッドセットパディングメソッド
     *
     * @param context context
     * @param remoteView widget設定
     * @param elementId グリッドview
     * @param fontSize フォントサイズ
     */
    private void setGridPadding(@NonNull Context context, @NonNull RemoteViews remoteView, int elementId, int fontSize) {
        int textSize;
        int paddingTop;
        int paddingLeft;

        // By font size setting: 0 gives 12 sp text with 5 dp left and 1 dp top padding, 2 gives 19
        // sp with 6 and 2 dp, 3 gives 10 sp with 3 and 1 dp, and any other value gives 15 sp with
        // 6 and 2 dp. Padding passes through dpToPx, while text size stays in sp. Right and bottom
        // padding are always 0.
        switch (fontSize) {
            case 0:
                textSize = 12;
                paddingLeft = AndroidUtils.INSTANCE.dpToPx(context, 5);
                paddingTop = AndroidUtils.INSTANCE.dpToPx(context, 1);
                break;
            case 2:
                textSize = 19;
                paddingLeft = AndroidUtils.INSTANCE.dpToPx(context, 6);
                paddingTop = AndroidUtils.INSTANCE.dpToPx(context, 2);
                break;
            case 3:
                textSize = 10;
                paddingLeft = AndroidUtils.INSTANCE.dpToPx(context, 3);
                paddingTop = AndroidUtils.INSTANCE.dpToPx(context, 1);
                break;
            default:
                textSize = 15;
                paddingLeft = AndroidUtils.INSTANCE.dpToPx(context, 6);
                paddingTop = AndroidUtils.INSTANCE.dpToPx(context, 2);
                break;
        }

        // 日にちテキストサイズ変更
        remoteView.setTextViewTextSize(elementId, TypedValue.COMPLEX_UNIT_SP, textSize);
        // 日にちテキストビュー位置調整
        remoteView.setViewPadding(elementId, paddingLeft, paddingTop, 0, 0);
    }
}
