package app.manager;

import android.content.Context;

import app.format.ScheduleDao;
import app.model.ScheduleEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Caches the schedule entries shown on the widget and reloads them when the calendar state changes.
 */
public final class ScheduleCache {

	/**
	 * All cache state is static, so every ScheduleCache instance shares one list, one iterator and
	 * one dirty flag. Creating a new instance does not reset them.
	 */
	private static ScheduleCache instance;
	private static List<ScheduleEntry> entries = null;
	private static int cachedYear = -1;
	private static Iterator<ScheduleEntry> entryIterator = null;
	private static int cachedMonth = -1;
	private static boolean dirty;

	/**
	 * The marker argument is ignored; both constructors produce the same provider.
	 */
	public static final ScheduleCacheProvider Companion = new ScheduleCacheProvider(null);

	/** Synchronized instance provider for multi-threaded contexts */
	public static final class ScheduleCacheProvider {
		private ScheduleCacheProvider() {}

		public ScheduleCacheProvider(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Every get runs reload, but the list is only fetched again when reload's conditions hold.
		 * Synchronizing here keeps two threads from creating the instance twice.
		 */
		public synchronized ScheduleCache get(Context context) {
			if (ScheduleCache.getInstance() == null) {
				setInstance(new ScheduleCache());
			}
			ScheduleCache instance = ScheduleCache.getInstance();
			loadCache(instance, context);
			return ScheduleCache.getInstance();
		}
	}

	public static void loadCache(ScheduleCache scheduleCache, Context context) {
		scheduleCache.reload(context);
	}

	public static ScheduleCache getInstance() {
		return instance;
	}

	public static void setInstance(ScheduleCache instance) {
		ScheduleCache.instance = instance;
	}

	private void reload(Context context) {
		CalendarState calendarState = CalendarState.Companion.getInstance(context);
		int year = calendarState.getYear();
		int month = calendarState.getMonthNumber();
		// Refetches when nothing is loaded yet, when the shown year or month differs from the last
		// load, or after markDirty.
		if (entries == null || year != cachedYear ||
				month != cachedMonth || dirty) {
			String yearMonth = calendarState.getYearMonthKey();
			entries = ScheduleDao.INSTANCE.getDayEntries(context, yearMonth, calendarState.getMaxDayOfMonth());
			cachedYear = year;
			cachedMonth = month;
			dirty = false;
		}
	}

	public void markDirty() {
		dirty = true;
	}

	public int size() {
		if (entries == null) return 0;
		return entries.size();
	}

	public int getDayAt(int index) {
		if (entries == null) return 0;
		if (entries.isEmpty()) return 0;
		// An index out of range returns 0 instead of throwing, which callers cannot tell apart
		// from a stored 0.
		if (entries.size() <= index) return 0;
		if (index < 0) return 0;
		return entries.get(index).getDay();
	}

	public int getPositionAt(int index) {
		if (entries == null) return 0;
		if (entries.isEmpty()) return 0;
		if (entries.size() <= index) return 0;
		if (index < 0) return 0;
		return entries.get(index).getPosition();
	}

	public String getTextAt(int index) {
		if (entries != null) {
			if (!entries.isEmpty()) {
				if (entries.size() <= index) {
					return "";
				}
				if (0 <= index) {
					return entries.get(index).getText();
				}
				return "";
			}
			return "";
		}
		return "";
	}

	public int indexOfDay(int day) {
		if (entries != null) {
			if (!entries.isEmpty()) {
				for (int i = 0, n = entries.size(); i < n; ++i) {
					if (entries.get(i).getDay() == day) {
						return i;
					}
				}
				// An absent day also yields 0, the same as a match at index 0.
				return 0;
			}
			return 0;
		}
		return 0;
	}

	public List<String> getTextsOfDay(int day) {
		// Returns null for a missing or empty cache, but an empty list when nothing matches.
		if (entries == null) return null;

		if (entries.isEmpty()) return null;
		List<String> matches = new ArrayList<>();
		boolean found = false;
		// Only the first consecutive run of matches with non-empty text is collected. For days
		// [1,2,2,3,2] and day 2, the result has two texts. countEntries counts in the same way.
		for (ScheduleEntry entry : entries) {
			if (entry.getDay() == day && entry.getText().length() > 0) {
				matches.add(entry.getText());
				found = true;
			} else if (found) {
				break;
			}
		}
		return matches;
	}

	public String nextTextOfDay(int day) {

		if (entries == null) return "";
		if (entries.isEmpty()) {
			return "";
		}

		// Continues from the previous position; day 0 restarts from the first entry.
		if (day == 0 || entryIterator == null) {
			entryIterator = entries.iterator();
		}

		while (entryIterator.hasNext()) {
			ScheduleEntry entry = entryIterator.next();
			if (entry.getDay() == day) {
				return entry.getText();
			}
		}
		return "";
	}

	public int countEntries(int day) {
		if (entries == null) return 0;
		if (entries.isEmpty()) return 0;

		int count = 0;
		boolean found = false;
		for (ScheduleEntry entry : entries) {
			if (entry.getDay() == day && entry.getText().length() > 0) {
				count++;
				found = true;
			} else if (found) {
				break;
			}
		}
		return count;
	}
}
