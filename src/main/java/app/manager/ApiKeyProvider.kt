package app.manager

import android.content.Context
import jp.co.gartalio.simpleschedulewidget.R

/**
 * The calendar API key, taken as is from the app's string resource calendar_api_key (empty by
 * default). With no context the key is empty.
 */
object ApiKeyProvider {
    fun getApiKey(context: Context?): String = context?.getString(R.string.calendar_api_key) ?: ""
}
