package app.model

/**
 * One row of the shown month: day is the zero-based day, position the position of the subject within
 * that day and text the subject ("" for a day without one). The date key is given by ScheduleDao
 * but nothing reads it back.
 */
class ScheduleEntry(val day: Int, val position: Int, @Suppress("UNUSED_PARAMETER") date: String?, subject: String?) {
    val text: String = subject ?: ""

    /** A day with no subject, known only by its date key. */
    constructor(day: Int, date: String?) : this(day, 0, date, "")
}
