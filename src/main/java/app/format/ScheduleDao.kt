/*
 * Keeps one subject text per row in the SQLite table schedulelist, where each row is keyed by a
 * numeric prefix and a date string. The object holds a single database helper. Each public method
 * creates the helper on first use if init was not called, so the methods can be called in any
 * order. Writes delete, replace or update rows matched by prefix and date. The day list and the
 * search read only prefix 1 rows, and search results pass through highlight to wrap each matched
 * word in bold tags.
 */
package app.format

import android.content.ContentValues
import android.content.Context
import app.model.ScheduleEntry
import app.schedule.model.SearchResult
import java.util.Locale

object ScheduleDao {
    /**
     * Shared by all methods; it is null until init or the first public call creates it.
     */
    private var dbHelper: ScheduleDatabaseHelper? = null
    private val ID_COLUMNS = arrayOf("_id")
    private val DATE_SUBJECT_COLUMNS = arrayOf("database_date", "database_subject")
    private val SUBJECT_COLUMN = arrayOf("database_subject")

    // Wraps every occurrence of each word in <b></b>, inserting from the end so earlier offsets stay valid.
    private fun highlight(subject: String, words: Array<String>): String {
        val builder = StringBuilder()
        builder.append(subject)
        // Keyed by start offset, so when two words start at the same offset, the word that comes
        // later in words wins.
        val map = HashMap<Int, String>()
        for (s in words) {
            // Starting at the length makes the first lastIndexOf search begin at the last
            // character. Each later search steps one character left of the previous hit, so
            // overlapping matches are found too. Matching is case-sensitive.
            var idx = subject.length
            while (true) {
                idx = subject.lastIndexOf(s, idx - 1, false)
                if (idx == -1) break
                map[idx] = s
            }
        }
        // Descending order means every insertion lands after all offsets that are still to be
        // processed.
        val values = map.keys.sortedDescending()
        var next = subject.length
        // Example: subject "abcd" with words "abc" and "cd" gives the map {0:"abc", 2:"cd"}.
        // Offset 2 gives "ab<b>cd</b>". For offset 0 the close is min(3, 2) = 2, giving
        // "<b>ab</b><b>cd</b>".
        for (start in values) {
            val s = map[start]!!
            // The closing tag goes in first so that start still points at the word when the
            // opening tag is inserted. A word running into the next match closes at that match's
            // opening tag, so tags never nest.
            builder.insert(minOf(start + s.length, next), "</b>")
            builder.insert(start, "<b>")
            next = start
        }
        return builder.toString()
    }

    private fun initDatabase(context: Context) {
        // Opens the database file simpleschedulelist.db at schema version 1, using the application
        // context.
        dbHelper = ScheduleDatabaseHelper(context.applicationContext, "simpleschedulelist.db", null, 1)
    }

    fun init(context: Context) {
        initDatabase(context)
    }

    /**
     * Removes this prefix's rows whose date string begins with currentYear - 1, currentYear or
     * currentYear + 1. The delete uses three LIKE patterns with a trailing %.
     */
    fun deleteNearbyYears(context: Context, currentYear: Int, prefix: Int) {
        if (dbHelper == null) {
            initDatabase(context)
        }
        // Prefix 1 rows are never removed here. They are the rows that getDayEntries and search
        // read.
        if (prefix == 1) return
        val db = dbHelper!!.writableDatabase
        db.delete("schedulelist", "database_prefix = ? AND database_date LIKE ?",
            arrayOf("$prefix", "${currentYear - 1}%"))
        db.delete("schedulelist", "database_prefix = ? AND database_date LIKE ?",
            arrayOf("$prefix", "$currentYear%"))
        db.delete("schedulelist", "database_prefix = ? AND database_date LIKE ?",
            arrayOf("$prefix", "${currentYear + 1}%"))
    }

    /**
     * Drops every row for this prefix and date and then writes at most one new row. An empty
     * subject therefore just clears the date.
     */
    fun setSubject(context: Context, prefix: Int, date: String, subject: String) {
        if (dbHelper == null) {
            initDatabase(context)
        }
        val db = dbHelper!!.writableDatabase
        db.delete("schedulelist", "database_prefix = ? AND database_date = ?", arrayOf("$prefix", date))
        if (subject.isEmpty()) return
        val values = ContentValues().apply {
            put("database_date", date)
            put("database_prefix", prefix)
            put("database_subject", subject)
        }
        db.insert("schedulelist", null, values)
    }

    /**
     * matchPosition picks the nth row for this prefix and date. Rows are counted in the order the
     * query returns them, the same way getDayEntries numbers its positions. An empty subject
     * deletes the chosen row. If no row is at that position, a non-empty subject is inserted as a
     * new row.
     */
    fun upsertSubject(context: Context, prefix: Int, date: String, subject: String, matchPosition: Int) {
        if (dbHelper == null) {
            initDatabase(context)
        }
        val db = dbHelper!!.writableDatabase
        var id = -1
        val cursor = db.query(
            "schedulelist",
            ID_COLUMNS,
            "database_prefix = ? AND database_date = ?",
            arrayOf("$prefix", date),
            null,
            null,
            null
        )
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                var cursorPosition = 0
                // The loop runs to the end even after a hit, and id keeps the row found at
                // matchPosition.
                do {
                    if (matchPosition == cursorPosition) {
                        id = cursor.getInt(0)
                    }
                    cursorPosition++
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        if (id != -1) {
            if (subject.isEmpty()) {
                db.delete("schedulelist", " _id = ?", arrayOf("$id"))
                return
            }
            val values = ContentValues().apply {
                put("database_date", date)
                put("database_prefix", prefix)
                put("database_subject", subject)
            }
            db.update("schedulelist", values, " _id = ?", arrayOf("$id"))
            return
        }
        // No row was at matchPosition, so an empty subject needs no change.
        if (subject.isEmpty()) return
        val values = ContentValues().apply {
            put("database_date", date)
            put("database_prefix", prefix)
            put("database_subject", subject)
        }
        db.insert("schedulelist", null, values)
    }

    fun hasSubject(context: Context, prefix: Int, date: String): Boolean {
        if (dbHelper == null) {
            initDatabase(context)
        }
        val db = dbHelper!!.readableDatabase
        val cursor = db.query("schedulelist", SUBJECT_COLUMN, "database_prefix = ? AND database_date = ?",
            arrayOf("$prefix", date), null, null, null) ?: return false
        val result = cursor.count > 0
        cursor.close()
        return result
    }

    fun getSubject(context: Context, prefix: Int, date: String): String? {
        if (dbHelper == null) {
            initDatabase(context)
        }
        val db = dbHelper!!.readableDatabase
        val cursor = db.query("schedulelist", SUBJECT_COLUMN, "database_prefix = ? AND database_date = ?",
            arrayOf("$prefix", date), null, null, null) ?: return null
        var subject: String? = null
        if (cursor.count != 0) {
            cursor.moveToFirst()
            subject = cursor.getString(0)
        }
        cursor.close()
        return subject
    }

    /**
     * Builds the date key from month plus a two-digit day, running from 1 to dayCount. For
     * example, day index 0 appends "01" and day index 11 appends "12". Only prefix 1 rows are
     * read.
     */
    fun getDayEntries(context: Context, month: String, dayCount: Int): List<ScheduleEntry> {
        if (dbHelper == null) {
            initDatabase(context)
        }
        val entries = ArrayList<ScheduleEntry>()
        val db = dbHelper!!.readableDatabase
        for (day in 0 until dayCount) {
            // Locale.ENGLISH keeps the padded digits ASCII whatever the device locale is.
            val key = month + String.format(Locale.ENGLISH, "%02d", day + 1)
            val selectionArgs = arrayOf("1", key)
            val cursor = db.query(
                "schedulelist",
                DATE_SUBJECT_COLUMNS,
                "database_prefix = ? AND database_date = ?",
                selectionArgs,
                null,
                null,
                null
            )
            if (cursor == null) {
                // A day with no cursor or no rows still gets one entry, built from its key alone,
                // so every day in the range appears at least once.
                entries.add(ScheduleEntry(day, key))
            } else {
                if (cursor.count != 0) {
                    cursor.moveToFirst()
                    var position = 0
                    do {
                        val date = cursor.getString(0)
                        val subject = cursor.getString(1)
                        // position numbers the rows of one day from 0. upsertSubject uses the same
                        // numbering as its matchPosition.
                        entries.add(ScheduleEntry(day, position, date, subject))
                        position++
                    } while (cursor.moveToNext())
                    cursor.close()
                } else {
                    cursor.close()
                    entries.add(ScheduleEntry(day, key))
                }
            }
        }
        return entries
    }

    /**
     * Every word adds another LIKE clause, so a row must contain all the words. With no words,
     * every prefix 1 row matches. The % and _ characters inside a word act as LIKE wildcards.
     */
    fun search(context: Context, words: Array<String>): List<SearchResult> {
        if (dbHelper == null) {
            initDatabase(context)
        }
        val selection = StringBuilder()
        selection.append("database_prefix = 1")
        for (index in words.indices) {
            selection.append(" AND ")
            selection.append("database_subject LIKE ?")
        }
        val selectionArgs = arrayOfNulls<String>(words.size)
        for (index in words.indices) {
            selectionArgs[index] = "%${words[index]}%"
        }
        val results = ArrayList<SearchResult>()
        val db = dbHelper!!.readableDatabase
        val cursor = db.query(
            "schedulelist",
            DATE_SUBJECT_COLUMNS,
            selection.toString(),
            selectionArgs,
            null,
            null,
            "database_date DESC"
        )
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    val date = cursor.getString(0)
                    val subject = cursor.getString(1)
                    // The stored subject stays unchanged, and only the returned copy carries the
                    // bold tags.
                    results.add(SearchResult(date, highlight(subject, words)))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return results
    }
}
