/*
 * One calendar-grid cell, where day 0 marks a blank padding cell, for which the helpers return
 * false, index 0 and empty text.
 */
package app.widget;

/**
 * グリッドアイテムのデータクラス
 */
public final class GridItem {
    public int day = 0;
    public int weekday;
    public boolean isToday;
    public String label;
    public boolean isHoliday;

    public final boolean hasDay() {
        return (day > 0);
    }

    public final int getPreviousDayIndex() {
        return day > 0 ? (day - 1) : 0;
    }

    public final String getDayText() {
        return day > 0 ? day + "" : "";
    }
}
