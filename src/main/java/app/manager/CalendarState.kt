/*
 * Holds the month a calendar view shows as a process-wide singleton whose state lives in companion
 * fields. That month's year and zero-based month are kept in the default SharedPreferences under
 * "year" and "month". getInstance must run before any member, since it sets the context and loads
 * the month. After that, the navigation methods move the month and persist it through saveDate,
 * and the getters derive keys, day counts and names from it.
 */
package app.manager

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.util.Calendar
import java.util.Locale

class CalendarState private constructor() {
	companion object {
		private var _instance: CalendarState? = null
		private var _calendar: Calendar? = null
		private var _context: Context? = null
		private val _monthNames = arrayOf(
			"JANUARY", "FEBRUARY", "MARCH", "APRIL",
			"MAY", "JUNE", "JULY", "AUGUST",
			"SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"
		)
		private val _dayNames = arrayOf(
			"Sun.", "Mon.", "Tue.",
			"Wed.", "Thu.", "Fri.", "Sat."
		)

		val dayNames: Array<String>
			get() = _dayNames

		private val calendar: Calendar?
			get() = _calendar

		private val instance: CalendarState?
			get() = _instance

		private fun setInstance(instance: CalendarState) {
			_instance = instance
		}

		private fun setContext(context: Context) {
			_context = context
		}

		@Synchronized
		fun getInstance(context: Context): CalendarState? {
			if (instance == null) {
				setInstance(CalendarState())
			}
			setContext(context)
			// Preferences are read only while the calendar is null, so only the first call loads
			// the month, while the context is replaced on every call.
			if (calendar == null) {
				instance!!.loadFromPreferences()
			}
			return instance
		}

		fun isJapanese(place: Locale): Boolean {
			return (Locale.JAPAN == place
					|| Locale.JAPANESE == place)
		}
	}

	private fun saveDate() {
		val year = calendar!!.get(Calendar.YEAR)
		val month = calendar!!.get(Calendar.MONTH)
		val prefs = PreferenceManager.getDefaultSharedPreferences(
			_context!!
		)
		// Year and month are written in two separate asynchronous edits.
		prefs.edit().putInt("year", year).apply()
		prefs.edit().putInt("month", month).apply()
	}

	private fun loadFromPreferences() {
		val prefs = PreferenceManager.getDefaultSharedPreferences(_context!!)
		val year = prefs.getInt("year", -1)
		val month = prefs.getInt("month", -1)
		_calendar = Calendar.getInstance()
		// If either value is missing, the calendar keeps the current month and that month is
		// stored.
		if (year == -1 || month == -1) {
			saveDate()
		} else {
			calendar!!.set(Calendar.YEAR, year)
			calendar!!.set(Calendar.MONTH, month)
		}
		calendar!!.set(Calendar.DAY_OF_MONTH, 1)
	}

	// Stops at December of next year.
	fun advanceMonth(): Boolean {
		val c: Calendar = Calendar.getInstance()
		c.add(Calendar.YEAR, 1)
		// With the current year Y, the move is refused only when December of Y+1 is shown.
		if (!((calendar!!.get(Calendar.YEAR) == c.get(Calendar.YEAR))
					&& (calendar!!.get(Calendar.MONTH) == 11))
		) {
			calendar!!.add(Calendar.MONTH, 1)
			saveDate()
			return true
		} else {
			return false
		}
	}

	// Stops at January 2017.
	fun retreatMonth(): Boolean {
		val start: Calendar = Calendar.getInstance()
		// Only the year is replaced, and the check compares just the year and month.
		start.set(Calendar.YEAR, 2017)
		if (!((calendar!!.get(Calendar.YEAR) == start.get(Calendar.YEAR))
					&& (calendar!!.get(Calendar.MONTH) == 0))
		) {
			calendar!!.add(Calendar.MONTH, -1)
			saveDate()
			return true
		} else {
			return false
		}
	}

	fun getTodayDay(): Int {
		val now: Calendar = Calendar.getInstance()
		val month: Int = now.get(Calendar.MONTH)
		// Returns today's day of month only when the shown month is the current one; otherwise it
		// returns 0.
		if (month == calendar!!.get(Calendar.MONTH)) {
			val year: Int = now.get(Calendar.YEAR)
			if (year == calendar!!.get(Calendar.YEAR)) {
				return now.get(Calendar.DAY_OF_MONTH)
			}
		}
		return 0
	}

	fun getDateKey(day: Int): String {
		var key: String = "" + calendar!!.get(Calendar.YEAR)
		key += String.format(Locale.ENGLISH, "%02d", calendar!!.get(Calendar.MONTH) + 1)
		// Here day is zero-based: day 0 gives a day part of 01, and day 9 gives 10.
		key += String.format(Locale.ENGLISH, "%02d", (day + 1))
		return key
	}

	fun getDayName(day: Int, en: Boolean): String {
		val c: Calendar = calendar!!.clone() as Calendar
		// Here day is one-based, unlike in getDateKey.
		c.set(Calendar.DAY_OF_MONTH, day)
		if (en || "en" == Locale.getDefault().language) {
			// DAY_OF_WEEK counts from Sunday = 1, so subtracting one indexes dayNames.
			return dayNames!![c.get(Calendar.DAY_OF_WEEK) - 1]
		} else {
			return c.getDisplayName(
				Calendar.DAY_OF_WEEK,
				Calendar.SHORT,
				Locale.getDefault()
			)!!
		}
	}

	fun getLocalizedDayNames(en: Boolean): Array<String>? {
		if (en || "en" == Locale.getDefault().language) {
			return dayNames
		} else {
			val currentCal = Calendar.getInstance()
			val ret: Map<String, Int> =
				currentCal.getDisplayNames(
					Calendar.DAY_OF_WEEK,
					Calendar.SHORT,
					Locale.getDefault()
				)
			var entryList: MutableList<Map.Entry<String, Int>> = ret.entries.toMutableList()
			// Sorting by field value, Sunday = 1 through Saturday = 7, puts the names in the same
			// Sunday-first order as dayNames.
			entryList.sortWith(Comparator { (_, value1), (_, value2) -> value1.compareTo(value2) })
			val _localizedDayNames: MutableList<String> =
				ArrayList()
			entryList.forEach { entry -> _localizedDayNames.add(entry.key) }
			return _localizedDayNames.toTypedArray()
		}
	}

	fun getDayOfWeek(day: Int): Int {
		val c: Calendar = calendar!!.clone() as Calendar
		c.set(Calendar.DAY_OF_MONTH, day)
		return c.get(Calendar.DAY_OF_WEEK)
	}

	/**
	 * Gives 28 to 31 for the shown month.
	 */
	val maxDayOfMonth: Int
		get() = calendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)

	val yearMonthKey: String
		get() {
			var key: String = "" + calendar!!.get(Calendar.YEAR)
			key += String.format(Locale.ENGLISH, "%02d", calendar!!.get(Calendar.MONTH) + 1)
			return key
		}

	val dayOfMonth: Int
		get() = calendar!!.get(Calendar.DAY_OF_MONTH)

	val monthString: String
		get() = "" + (calendar!!.get(Calendar.MONTH) + 1)

	val monthNumber: Int
		get() = calendar!!.get(Calendar.MONTH) + 1

	fun getMonthName(en: Boolean): String {
		val currentLocale: Locale = Locale.getDefault()
		if (en || "en" == currentLocale.language) {
			return _monthNames[calendar!!.get(Calendar.MONTH)]
		} else if (isJapanese(currentLocale)) {
			// Japanese locales get an empty month name.
			return ""
		} else {
			val currentCal = Calendar.getInstance()
			val ret: Map<String, Int> =
				currentCal.getDisplayNames(
					Calendar.MONTH,
					Calendar.LONG_FORMAT,
					currentLocale
				)
			val entryList: MutableList<Map.Entry<String, Int>> = ret.entries.toMutableList()
			// Sorting by value 0 to 11 lets the zero-based month index the list directly.
			entryList.sortWith(Comparator { (_, value1), (_, value2) -> value1.compareTo(value2) })
			return entryList.get(calendar!!.get(Calendar.MONTH)).key
		}
	}

	val yearString: String
		get() = "" + calendar!!.get(Calendar.YEAR)

	val year: Int
		get() = calendar!!.get(Calendar.YEAR)

	fun reloadIfChanged(): Boolean {
		val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
			_context!!
		)
		val year = prefs.getInt("year", -1)
		val month = prefs.getInt("month", -1)
		// The calendar is always reset to the current month. changed reports whether the stored
		// month differed, and in that case the current month is saved.
		_calendar = Calendar.getInstance()
		var changed = false
		if (!((year == calendar!!.get(Calendar.YEAR))
					&& (month == calendar!!.get(Calendar.MONTH)))
		) {
			changed = true
			saveDate()
		}
		calendar!!.set(Calendar.DAY_OF_MONTH, 1)
		return changed
	}

	// Key format: yyyyMMdd
	fun setDateFromKey(key: String) {
		// Keys shorter than eight characters, or with non-digits in these positions, throw here.
		val y = key.substring(0, 4).toInt()
		val m = key.substring(4, 6).toInt()
		val d = key.substring(6, 8).toInt()
		// Sets year, zero-based month and day in one call. Unlike the other paths, the day is not
		// reset to 1, so dayOfMonth then returns d.
		calendar!![y, m - 1] = d
		saveDate()
	}
}
