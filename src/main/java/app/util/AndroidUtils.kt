/*
 * Collects small helpers that pick between newer and older Android APIs by SDK level, plus a few
 * plain string and unit conversions. Each function is stateless and reads only the Context,
 * Activity or value it is given, so they can be called in any order. Some return a fallback
 * instead of failing: an empty version name, or false for network state.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object AndroidUtils {

    /**
     * Below API 23 this uses the theme-less Resources.getColor, and from API 23 it uses
     * Context.getColor, which resolves the color against the context's theme.
     */
    fun getColorCompat(context: Context, @ColorRes id: Int): Int {
        return if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            context.resources.getColor(id)
        } else {
            context.getColor(id)
        }
    }

    /**
     * From API 24 this uses legacy mode, which separates block elements the same way the
     * one-argument call on older versions does.
     */
    fun fromHtml(string: String): Spanned = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(string)
    }

    /* ディスプレイサイズの取得*/
    @Suppress("DEPRECATION")
    fun getScreenSize(activity: Activity): Point {
        val point = Point()
        val sdk = Build.VERSION.SDK_INT
        val windowManager = activity.windowManager
        // From API 30 the size is the window bounds minus the system bar insets. Visibility is
        // ignored, so the result stays the same whether the bars are shown or hidden, for example
        // 1080x2400 bounds with 63 top and 126 bottom insets gives 1080x2211.
        if (sdk >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val bounds = windowMetrics.bounds
            val width = bounds.width() - insets.left - insets.right
            val height = bounds.height() - insets.top - insets.bottom
            return Point(width, height)
        } else {
            // This is just kept for compat
            val display = windowManager.defaultDisplay
            // Fills the reused point with the display size in pixels.
            display.getSize(point)
            return point
        }
    }

    fun getVersionName(context: Context): String {
        try {
            val packageManager = context.packageManager
            // API 33 needs the flags object form of getPackageInfo, and earlier levels take a
            // plain int, so both ask for no extra data.
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                packageManager.getPackageInfo(context.packageName, 0)
            }
            return packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.error("Utils#getVersionName exception:${e.message}")
        }
        // Reached only after a NameNotFoundException is logged, so callers get an empty string and
        // no exception.
        return ""
    }

    fun hideKeyboard(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            // When nothing has focus, a new unattached View is used so the call still goes ahead
            // without a null check.
            val focusedView: View = (activity.currentFocus ?: View(activity))
            hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    fun hideKeyboardFromView(activity: Activity, editText: EditText) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            // Only the field's window token matters here, and the activity is used only to obtain
            // the service.
            hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    /* 接続中のネットワークの利用可否 */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On API 23 and above, the network counts only if it has a Wi-Fi, cellular or Ethernet
        // transport. A missing network or missing capabilities gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        }

        @Suppress("DEPRECATION")
        val networkInfo = connectivityManager.activeNetworkInfo
        // On older versions, a null network info reads as not connected.
        return networkInfo?.isConnected ?: false
    }

    fun isOnMainThread(): Boolean = Thread.currentThread() == Looper.getMainLooper().thread

    /*
     *
     * フォントの色タグを取り除く
     *
     * originalString  対象の文字列
     */
    fun stripFontTags(originalString: String): String {
        // The "." in the pattern matches any character, so exactly six characters after "#" are
        // accepted, for example "<font color=#FF0000>". The text inside the tags is kept.
        return originalString.replace("<font color=#......>".toRegex(), "")
            .replace("</font>".toRegex(), "")
    }

    fun setTintColor(drawable: Drawable, @ColorInt color: Int) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // SRC_IN keeps the drawable's alpha and replaces its colors with the given color, on
            // both the Q and newer path and the older path.
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /*
     * dpからpxに変換
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val metrics = context.resources.displayMetrics
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        val px = dp * metrics.density + 0.5
        return px.toInt()
    }
}
