package app.model

/**
 * One row of the shown month: type is the zero-based day, value the position of the subject within
 * that day and text the subject ("" for a day without one). The date key is given by ScheduleDao
 * but nothing reads it back.
 */
class ScheduleEntry(val type: Int, val value: Int, @Suppress("UNUSED_PARAMETER") date: String?, subject: String?) {
    val text: String = subject ?: ""

    /** A day with no subject, known only by its date key. */
    constructor(type: Int, date: String?) : this(type, 0, date, "")
}
