package app.manager

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import app.util.AndroidUtils
import jp.co.gartalio.simpleschedulewidget.R
import java.util.Locale

/**
 * Colours of the widget and the edit screen. Theme mode 0 is black text, 1 white text; it is kept
 * as WidgetPrefs' theme colour index, which the settings dialog reads. Each colour comes from
 * R.color, the "Reverse" resource for theme 1.
 *
 * A subject keeps its text colour as a leading `<font color=#rrggbb>` tag and a closing `</font>`,
 * the form AndroidUtils.stripFontTags removes.
 */
object ColorManager {
    private val FONT_TAG = Regex("<font color=#([0-9a-fA-F]{6})>")

    /** The colour the edit screen writes subjects in; null until set, meaning the theme default. */
    @ColorInt
    private var selectedColor: Int? = null

    fun getThemeMode(context: Context): Int = WidgetPrefs.INSTANCE.getThemeColorIndex(context)

    fun setThemeMode(context: Context, mode: Int) {
        WidgetPrefs.INSTANCE.setThemeColorIndex(context, mode)
    }

    private fun themed(context: Context, @ColorRes normal: Int, @ColorRes reverse: Int): Int =
        AndroidUtils.getColorCompat(context, if (getThemeMode(context) == 1) reverse else normal)

    fun getSubtextColor(context: Context): Int = themed(context, R.color.subtextColor, R.color.subtextColorReverse)

    fun getSundayColor(context: Context): Int = themed(context, R.color.sundayColor, R.color.sundayColorReverse)

    fun getSaturdayColor(context: Context): Int = themed(context, R.color.saturdayColor, R.color.saturdayColorReverse)

    fun getTodaySundayColor(context: Context): Int =
        themed(context, R.color.todaySundayColor, R.color.todaySundayColorReverse)

    fun getTodaySaturdayColor(context: Context): Int =
        themed(context, R.color.todaySaturdayColor, R.color.todaySaturdayColorReverse)

    /** Text on today's highlight: the colour of the widget's default background. */
    fun getDefaultBackgroundColor(context: Context): Int =
        themed(context, R.color.defaultBackgroundColor, R.color.defaultBackgroundColorReverse)

    fun getBackgroundColor(context: Context): Int =
        themed(context, R.color.backgroundColor, R.color.backgroundColorReverse)

    fun getStampColor(context: Context): Int = themed(context, R.color.stampColor, R.color.stampColorReverse)

    /** The first swatch of the colour grid: white for theme 1, otherwise black. */
    private fun getThemeTextColor(context: Context): Int =
        themed(context, R.color.selectBlack, R.color.selectWhite)

    /** Resets the edit screen's colour to the theme default. */
    fun loadUserSelectedColor(context: Context) {
        selectedColor = getThemeTextColor(context)
    }

    fun setUserSelectedColor(context: Context, @ColorRes colorRes: Int) {
        selectedColor = AndroidUtils.getColorCompat(context, colorRes)
    }

    fun getSelectedColor(context: Context): Int = selectedColor ?: getThemeTextColor(context)

    fun applySelectedColorFilter(imageView: ImageView) {
        imageView.setColorFilter(getSelectedColor(imageView.context))
    }

    fun applySundayColor(context: Context, textView: TextView) {
        textView.setTextColor(getSundayColor(context))
    }

    fun applySaturdayColor(context: Context, textView: TextView) {
        textView.setTextColor(getSaturdayColor(context))
    }

    fun getFontOpenTag(context: Context): String =
        String.format(Locale.ENGLISH, "<font color=#%06x>", getSelectedColor(context) and 0xFFFFFF)

    @Suppress("UNUSED_PARAMETER")
    fun getFontCloseTag(context: Context): String = "</font>"

    /** The opaque colour of the first font tag in text, or -1 when there is none. */
    private fun parseFontColor(text: String?): Int {
        val match = FONT_TAG.find(text ?: return -1) ?: return -1
        return (0xFF000000L or match.groupValues[1].toLong(16)).toInt()
    }

    /**
     * Reads the colour back from a stored subject and makes it the selected colour, so saving again
     * keeps it. -1 when the subject has no colour tag.
     */
    fun parseUserSelectedColor(text: String?): Int {
        val color = parseFontColor(text)
        if (color != -1) {
            selectedColor = color
        }
        return color
    }

    /**
     * The badge colour of a stored subject: its tag colour, or -1 when it has none or the tag holds
     * a theme's plain text colour (the first swatch), so the badge takes the stamp colour.
     */
    fun parseBadgeColor(context: Context, text: String?): Int {
        val color = parseFontColor(text)
        if (color == AndroidUtils.getColorCompat(context, R.color.selectBlack) ||
            color == AndroidUtils.getColorCompat(context, R.color.selectWhite)
        ) {
            return -1
        }
        return color
    }
}
