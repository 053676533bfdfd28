/*
 * Preference row that shows a colored circle previewing the widget background. On each bind, it
 * finds the background_circle_color ImageView and turns the HSV array from WidgetPrefs into a
 * color with Color.HSVToColor. It then tints the circle with that color. A null context makes each
 * constructor throw through !!.
 */
package jp.co.gartalio.simpleschedulewidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.manager.WidgetPrefs

class BackgroundColorPreference : Preference {
    private var colorCircleView: ImageView? = null

    constructor(context: Context?, attrset: AttributeSet?) : super(context!!, attrset)

    constructor(context: Context?, attrset: AttributeSet?, defStyleAttr: Int)
        : super(context!!, attrset, defStyleAttr)

    constructor(context: Context?, attrset: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
        : super(context!!, attrset, defStyleAttr, defStyleRes)

    /**
     * Does nothing before the first bind, since the view is still null. After that, it applies a
     * color filter to the most recently bound circle.
     */
    fun setPreviewColor(color: Int) {
        colorCircleView?.setColorFilter(color)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        colorCircleView = holder.findViewById(R.id.background_circle_color) as ImageView
        setPreviewColor(Color.HSVToColor(WidgetPrefs.INSTANCE.getBackgroundColor(context)))
    }
}
