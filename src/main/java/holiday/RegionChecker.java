/*
 * Reports whether the default locale counts as a holiday region: Japanese locales, as judged by
 * CalendarState, always do, and otherwise only eight country codes qualify.
 */
package holiday;

import app.manager.CalendarState;

import java.util.Locale;

public final class RegionChecker {
    public static final RegionChecker instance = new RegionChecker();

    private RegionChecker() {
    }

    public final boolean isHolidayRegion() {
        Locale locale = Locale.getDefault();
        CalendarState.Companion companion = CalendarState.Companion;
        if (companion.isJapanese(locale)) {
            return true;
        }
        String country = locale.getCountry();
        if (country == null) return false;
        switch (country) {
            case "US":
            case "CA":
            case "TW":
            case "CN":
            case "HU":
            case "KR":
            case "ZA":
            case "LT":
                return true;
            // Any other country, including an empty one, returns false.
            default:
                return false;
        }
    }
}
