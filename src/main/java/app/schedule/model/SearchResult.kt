package app.schedule.model

import android.content.Context
import app.manager.WidgetPrefs
import java.util.Calendar
import java.util.Locale

/**
 * One search hit: id is the date key (yyyymmdd) and subjectHtml the stored subject with the searched
 * words inside <b></b>, as ScheduleDao.search gives them.
 */
class SearchResult(val id: String, private val subjectHtml: String) {

    val year: String
        get() = id.substring(0, 4)

    /**
     * Month and day, e.g. "3/15", followed by the weekday, e.g. "3/15 (Fri)", unless compact. The
     * weekday is in English when the widget's setting says so, as on the widget.
     */
    fun getDateHtml(context: Context, compact: Boolean): String {
        val month = id.substring(4, 6).toInt()
        val day = id.substring(6, 8).toInt()
        val date = "$month/$day"
        if (compact) {
            return date
        }
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year.toInt(), month - 1, day)
        val locale = if (WidgetPrefs.INSTANCE.isDayOfWeekInEnglish(context)) Locale.ENGLISH else Locale.getDefault()
        val weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale)
        return "$date ($weekday)"
    }

    fun getSubjectHtml(): String = subjectHtml
}
