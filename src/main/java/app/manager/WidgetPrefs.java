/*
 * Reads and writes the widget's settings in the app's default SharedPreferences, through one
 * shared INSTANCE that keeps no state of its own. Every method checks context for null first:
 * getters then return a fixed fallback, and setters return without writing anything. Keys are
 * either fixed strings or string resources resolved through the context, so the getter and setter
 * for one setting must use the same source. Writes go through apply(), which updates the in-memory
 * preferences at once and saves to disk in the background. The background alpha is stored as a
 * percent, and one getter converts it to the 0–255 range.
 */
package app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import jp.co.gartalio.simpleschedulewidget.R;

/**
 * ウィジェット設定用 SharedPreferences の読み書きをまとめた object。
 * context が null の場合はデフォルト値を返すか、処理をスキップする。
 */
public final class WidgetPrefs {
	/**
	 * The private constructor makes this the only instance, and callers reach every method through
	 * it.
	 */
	public static final WidgetPrefs INSTANCE = new WidgetPrefs();

	private WidgetPrefs() {
		// 何もしない
	}

	/**
	 * ロケール指定を保存する。
	 */
	public void setLocale(final Context context, final String locale) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// getLocale reads this fixed key back and gives an empty string when it has never been
		// set.
		editor.putString("jp.co.gartalio.simpleschedulewidget.LOCALE", locale);
		editor.apply();
	}

	/**
	 * テーマカラーのインデックスを設定ファイルに書き込む
	 */
	public void setThemeColorIndex(@Nullable final Context context, final int colorIndex) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The key comes from a string resource, so it is looked up through the context, and
		// getThemeColorIndex uses the same resource.
		editor.putInt(context.getString(R.string.key_theme_color_index), colorIndex);
		editor.apply();
	}

	/**
	 * 保存されているアプリバージョン情報を取得する。
	 */
	public String getAppVersion(final Context context) {
		if (null == context) {
			return "";
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// saveVersionInfo writes this key; the empty default marks that no version was saved yet.
		return prefs.getString("jp.co.gartalio.simpleschedulewidget.APP_VERSION", "");
	}

	/**
	 * 保存されている背景の透過率（パーセント）を 0〜255 の Alpha 値に変換して取得する
	 */
	public int getBackgroundAlphaPercent(final Context context) {
		// With no context the percent falls back to 87. With a context, a missing key falls back
		// to the resource integer, so the two defaults can differ.
		final int alpha = null == context
				? 87
				: PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("jp.co.gartalio.simpleschedulewidget.BACKGROUND_ALPHA", context.getResources().getInteger(R.integer.defaultBackgroundAlpha));
		// The stored value is a percent. The float cast keeps the fraction, so 87 gives 87 * 255 /
		// 100 = 221.85 before roundToInt gives 222; plain int arithmetic would drop the fraction
		// and give 221.
		return kotlin.math.MathKt.roundToInt((float) alpha * 255 / 100);
	}

	/**
	 * 保存されている背景の透過率（パーセント）を取得する
	 */
	public int getBackgroundAlpha(final Context context) {
		if (null == context) {
			return 87;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the raw percent that setBackgroundAlpha stores, without the 0–255 conversion
		// done by getBackgroundAlphaPercent.
		return prefs.getInt("jp.co.gartalio.simpleschedulewidget.BACKGROUND_ALPHA", context.getResources().getInteger(R.integer.defaultBackgroundAlpha));
	}

	/**
	 * 保存されているウィジェットの背景色を取得する
	 *
	 * @return 色相・彩度・明度の float 配列
	 */
	public float[] getBackgroundColor(final Context context) {
		// Unlike the other getters, a null context gives null here, not a default array, so
		// callers must check for it.
		if (null == context) {
			return null;
		}
		// The index order, hue then saturation then brightness, matches what setBackgroundColor
		// writes. Hue and saturation default to 0, and brightness defaults to a resource integer
		// widened to float.
		final float[] hsv = new float[3];
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		hsv[0] = prefs.getFloat("jp.co.gartalio.simpleschedulewidget.BACKGROUND_HUE", 0);
		hsv[1] = prefs.getFloat("jp.co.gartalio.simpleschedulewidget.BACKGROUND_SATURATION", 0);
		hsv[2] = prefs.getFloat("jp.co.gartalio.simpleschedulewidget.BACKGROUND_BRIGHT", context.getResources().getInteger(R.integer.defaultBackgroundBright));
		return hsv;
	}

	/**
	 * 保存されている表示フォントのサイズを取得する
	 */
	public int getFontSize(final Context context) {
		if (null == context) {
			return 1;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Gives the same default of 1 whether the context is null or the key is missing.
		return prefs.getInt("jp.co.gartalio.simpleschedulewidget.FONT_SIZE", 1);
	}

	/**
	 * ヘッダーレイアウトの設定値を返す。
	 */
	public int getHeaderLayout(final Context context) {
		if (null == context) {
			return 1;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(context.getString(R.string.key_header_layout), 1);
	}

	/**
	 * 現在選択中のlocale(Pref)を取得する
	 */
	public String getLocale(final Context context) {
		if (null == context) {
			return "";
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("jp.co.gartalio.simpleschedulewidget.LOCALE", "");
	}

	/**
	 * 最後に保存を行った日を取得する
	 */
	public int getLastSavedDate(final Context context) {
		if (null == context) {
			return -1;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 stands for "never saved" in both the null-context case and the missing-key case.
		// saveVersionInfo writes this key.
		return prefs.getInt("jp.co.gartalio.simpleschedulewidget.LAST_SAVED_DATE", -1);
	}

	/**
	 * 最後に保存を行った年を取得する
	 */
	public String getLastSavedYear(final Context context) {
		if (null == context) {
			return "";
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("jp.co.gartalio.simpleschedulewidget.LAST_SAVED_YEAR", "");
	}

	/**
	 * バッジ表示設定
	 */
	public int getScheduleBadgeSize(final Context context) {
		if (null == context) {
			return 2;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(context.getString(R.string.key_schedule_badge_size), 2);
	}

	/**
	 * テーマカラーのインデックスを取得する。
	 */
	public int getThemeColorIndex(final Context context) {
		if (null == context) {
			return 0;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(context.getString(R.string.key_theme_color_index), 0);
	}

	/**
	 * 土曜日を青で表示するかどうかを取得する
	 */
	public boolean isBlueSaturday(final Context context) {
		if (null == context) {
			return false;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no context this returns false, but with a context and no stored value it returns
		// true.
		return prefs.getBoolean(context.getString(R.string.key_blue_saturday), true);
	}

	/**
	 * 曜日の表示を英語にするか
	 */
	public boolean isDayOfWeekInEnglish(final Context context) {
		if (null == context) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.key_day_of_the_week_in_english), true);
	}

	/**
	 * 月曜始まりにするかどうかを取得する
	 */
	public boolean isMondayStart(final Context context) {
		if (null == context) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no context this returns true, but with a context and no stored value it returns
		// false.
		return prefs.getBoolean(context.getString(R.string.key_is_monday_start), false);
	}

	/**
	 * プライバシーポリシーが承認されているかを取得する。
	 *
	 * @param context コンテキスト
	 */
	public boolean isPrivacyPolicyAccepted(final Context context) {
		if (null == context) {
			return false;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no context or no stored value this returns false, so the policy counts as not
		// accepted until acceptPrivacyPolicy has run.
		return prefs.getBoolean(context.getString(R.string.key_is_privacy_policy_accepted), false);
	}

	/**
	 * スケジュール入力ロックの ON/OFF を取得する
	 */
	public boolean isLockScheduleInput(final Context context) {
		if (null == context) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no context this returns true, but with a context and no stored value it returns
		// false.
		return prefs.getBoolean(context.getString(R.string.key_lock_schedule_input), false);
	}

	/**
	 * 背景の縁取りを表示するかどうかのフラグを取得する。
	 */
	public boolean isShowingBackgroundEdge(final Context context) {
		if (null == context) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.key_is_showing_background_edge), true);
	}

	/**
	 * グリッド表示されるかどうかのフラグを取得する。
	 */
	public boolean isShowingGrid(final Context context) {
		if (null == context) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.key_is_showing_grid), true);
	}

	/**
	 * スケジュールバッジの表示設定
	 */
	public boolean isShowingScheduleBadge(final Context context) {
		if (null == context) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.key_is_showing_schedule_badge), true);
	}

	/**
	 * テキストを折り返して表示するかどうかのフラグを取得する
	 */
	public boolean isWrapText(final Context context) {
		if (null == context) {
			return false;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no context this returns false, but with a context and no stored value it returns
		// true.
		return prefs.getBoolean(context.getString(R.string.key_is_wrap_text), true);
	}

	/**
	 * アプリのバージョン情報を保存する。
	 */
	public void saveVersionInfo(final Context context, final String version, final int lastSavedDate) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		// The version and the date go into one editor, so the single apply() stores both together.
		editor.putString("jp.co.gartalio.simpleschedulewidget.APP_VERSION", version);
		editor.putInt("jp.co.gartalio.simpleschedulewidget.LAST_SAVED_DATE", lastSavedDate);
		editor.apply();
	}


	/**
	 * 背景の透過率を保存する
	 */
	public void setBackgroundAlpha(final Context context, final int alpha) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("jp.co.gartalio.simpleschedulewidget.BACKGROUND_ALPHA", alpha);
		editor.apply();
	}

	/**
	 * 背景色を保存する
	 */
	public void setBackgroundColor(final Context context, final float[] hsv) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		// hsv must hold at least three elements in the order getBackgroundColor reads back. A
		// shorter array throws ArrayIndexOutOfBoundsException, and a null array throws
		// NullPointerException.
		editor.putFloat("jp.co.gartalio.simpleschedulewidget.BACKGROUND_HUE", hsv[0]);
		editor.putFloat("jp.co.gartalio.simpleschedulewidget.BACKGROUND_SATURATION", hsv[1]);
		editor.putFloat("jp.co.gartalio.simpleschedulewidget.BACKGROUND_BRIGHT", hsv[2]);
		editor.apply();
	}

	/**
	 * フォントサイズを保存する
	 */
	public void setFontSize(final Context context, final int fontSize) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("jp.co.gartalio.simpleschedulewidget.FONT_SIZE", fontSize);
		editor.apply();
	}

	/**
	 * ヘッダーレイアウトを設定する。
	 */
	public void setHeaderLayout(final Context context, final int layoutId) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		// Uses the resource key that getHeaderLayout reads, which falls back to 1 when nothing is
		// stored.
		editor.putInt(context.getString(R.string.key_header_layout), layoutId);
		editor.apply();
	}

	/**
	 * プライバシーポリシーを承認済みとして保存する。すでに承認済みの場合は何もしない。
	 * @param context コンテキスト
	 */
	public void acceptPrivacyPolicy(final Context context) {
		if (null == context) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag is read first, so an already accepted policy causes no write. The key is
		// resolved from the same resource both times.
		final boolean isAccepted = prefs.getBoolean(context.getString(R.string.key_is_privacy_policy_accepted), false);
		if (!isAccepted) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(context.getString(R.string.key_is_privacy_policy_accepted), true);
			editor.apply();
		}
	}

}
