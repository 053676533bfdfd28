package app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Each widget's display format in the default SharedPreferences: 0 is the month list, 1 the
 * calendar grid. A widget with nothing stored shows the list.
 */
public final class FormatManager {

	private FormatManager() {
	}

	private static String key(final int appWidgetId) {
		return "jp.co.gartalio.simpleschedulewidget.FORMAT_" + appWidgetId;
	}

	public static int getSelectedFormat(final Context context, final int appWidgetId) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key(appWidgetId), 0);
	}

	/**
	 * Switches the widget between list and grid and returns the new format.
	 */
	public static int toggleSelectedFormat(final Context context, final int appWidgetId) {
		final int format = getSelectedFormat(context, appWidgetId) == 1 ? 0 : 1;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key(appWidgetId), format).apply();
		return format;
	}

	public static void deleteSelectedFormats(final Context context, final int[] appWidgetIds) {
		if (appWidgetIds == null) {
			return;
		}
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (final int appWidgetId : appWidgetIds) {
			editor.remove(key(appWidgetId));
		}
		editor.apply();
	}
}
