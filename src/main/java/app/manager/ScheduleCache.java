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
	private static int cachedSortKey = -1;
	private static Iterator<ScheduleEntry> entryIterator = null;
	private static int cachedFilter = -1;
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
		CalendarState.Companion companion = CalendarState.Companion;
		CalendarState sortState = companion.getInstance(context);
		int dateOrdinal = sortState.getYear();
		CalendarState filterState = companion.getInstance(context);
		int filterNumber = filterState.getMonthNumber();
		// Refetches when nothing is loaded yet, when the shown year or month differs from the last
		// load, or after markDirty.
		if (entries == null || dateOrdinal != cachedSortKey ||
				filterNumber != cachedFilter || dirty) {
			ScheduleDao scheduleDao = ScheduleDao.INSTANCE;
			CalendarState stateInstance = companion.getInstance(context);
			String yearMonth = stateInstance.getYearMonthKey();
			CalendarState dayCount = companion.getInstance(context);
			List<ScheduleEntry> scheduleList = scheduleDao.getDayEntries(context, yearMonth, dayCount.getMaxDayOfMonth());
			entries = scheduleList;
			cachedSortKey = dateOrdinal;
			cachedFilter = filterNumber;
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

	public int getTypeAt(int index) {
		List<ScheduleEntry> calendarView = entries;
		if (calendarView == null) return 0;
		if (calendarView.isEmpty()) return 0;
		List<ScheduleEntry> entries = ScheduleCache.entries;
		// An index out of range returns 0 instead of throwing, which callers cannot tell apart
		// from a stored 0.
		if (entries.size() <= index) return 0;
		if (index < 0) return 0;
		List<ScheduleEntry> entries1 = ScheduleCache.entries;
		return entries1.get(index).getType();
	}

	public int getValueAt(int index) {
		List<ScheduleEntry> entries = ScheduleCache.entries;
		if (entries == null) return 0;
		if (entries.isEmpty()) return 0;
		List<ScheduleEntry> entries1 = ScheduleCache.entries;
		if (entries1.size() <= index) return 0;
		if (index < 0) return 0;
		List<ScheduleEntry> entries2 = ScheduleCache.entries;
		return entries2.get(index).getValue();
	}

	public String getTextAt(int index) {
		List<ScheduleEntry> entries = ScheduleCache.entries;
		if (entries != null) {
			if (!entries.isEmpty()) {
				List<ScheduleEntry> entries1 = ScheduleCache.entries;
				if (entries1.size() <= index) {
					return "";
				}
				if (0 <= index) {
					List<ScheduleEntry> entries2 = ScheduleCache.entries;
					String text = entries2.get(index).getText();
					return text;
				}
				return "";
			}
			return "";
		}
		return "";
	}

	public int indexOfType(int type) {
		List<ScheduleEntry> entries = ScheduleCache.entries;
		if (entries != null) {
			if (!entries.isEmpty()) {
				List<ScheduleEntry> entries1 = ScheduleCache.entries;
				for (int i = 0, n = entries1.size(); i < n; ++i) {
					List<ScheduleEntry> entries2 = ScheduleCache.entries;
					if (entries2.get(i).getType() == type) {
						return i;
					}
				}
				// An absent type also yields 0, the same as a match at index 0.
				return 0;
			}
			return 0;
		}
		return 0;
	}

	public List<String> getTextsOfType(int type) {
		List<ScheduleEntry> entries = ScheduleCache.entries;
		// Returns null for a missing or empty cache, but an empty list when nothing matches.
		if (entries == null) return null;

		if (entries.isEmpty()) return null;
		List<String> matches = new ArrayList<>();
		List<ScheduleEntry> entries1 = ScheduleCache.entries;
		boolean found = false;
		// Only the first consecutive run of matches with non-empty text is collected. For types
		// [1,2,2,3,2] and type 2, the result has two texts. countEntries counts in the same way.
		for (ScheduleEntry entry : entries1) {
			if (entry.getType() == type && entry.getText().length() > 0) {
				matches.add(entry.getText());
				found = true;
			} else if (found) {
				break;
			}
		}
		return matches;
	}

	public String nextTextOfType(int type) {

		List<ScheduleEntry> entries = ScheduleCache.entries;
		if (entries == null) return "";
		if (entries.isEmpty()) {
			return "";
		}

		// Continues from the previous position; type 0 restarts from the first entry.
		if (type == 0 || entryIterator == null) {
			List<ScheduleEntry> entries1 = ScheduleCache.entries;
			entryIterator = entries1.iterator();
		}

		Iterator<ScheduleEntry> entryIterator = ScheduleCache.entryIterator;
		while (entryIterator.hasNext()) {
			Iterator<ScheduleEntry> localEntryIterator = ScheduleCache.entryIterator;
			ScheduleEntry entry = localEntryIterator.next();
			if (entry.getType() == type) {
				return entry.getText();
			}
		}
		return "";
	}

	public int countEntries(int type) {
		List<ScheduleEntry> entries = ScheduleCache.entries;
		if (entries == null) return 0;
		if (entries.isEmpty()) return 0;

		int count = 0;
		boolean found = false;
		List<ScheduleEntry> entries1 = ScheduleCache.entries;
		for (ScheduleEntry entry : entries1) {
			if (entry.getType() == type && entry.getText().length() > 0) {
				count++;
				found = true;
			} else if (found) {
				break;
			}
		}
		return count;
	}
}
