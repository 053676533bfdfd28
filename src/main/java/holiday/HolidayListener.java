/*
 * Callback receiving parsed holidays plus the context, region label and requested date.
 */
package holiday;

import android.content.Context;

import java.util.List;

public interface HolidayListener {
    void onHolidaysLoaded(Context context, String region, int date, List<Holiday> holidays);
}
