package app.util

import android.util.Log

/**
 * The app's log output through android.util.Log under one tag. A null message is logged as "".
 */
object AppLogger {
    private const val TAG = "SimpleScheduleWidget"

    fun log(message: String?) {
        Log.v(TAG, message ?: "")
    }

    fun debug(message: String?) {
        Log.d(TAG, message ?: "")
    }

    fun info(message: String?) {
        Log.i(TAG, message ?: "")
    }

    fun error(message: String?) {
        Log.e(TAG, message ?: "")
    }
}
