package app.format

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The schema behind ScheduleDao: one table of subjects keyed by date (yyyymmdd) and prefix
 * (0 holidays, 1 the user's schedule).
 */
class ScheduleDatabaseHelper(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    init {
        // Keeps every write in the database file itself, so a backup copy of that one file is whole.
        setWriteAheadLoggingEnabled(false)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE schedulelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "database_date TEXT, database_prefix INTEGER, database_subject TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only schema so far.
    }
}
