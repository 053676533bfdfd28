/*
 * Preference category whose title text is colored with the value AndroidUtils.getColorCompat gives
 * for settingDangerColor, applied on every bind. A null context makes each constructor throw
 * through !!.
 */
package jp.co.gartalio.simpleschedulewidget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import app.util.AndroidUtils

class DangerPreferenceCategory : PreferenceCategory {
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrset: AttributeSet?) : super(context!!, attrset)

    constructor(context: Context?, attrset: AttributeSet?, defStyleAttr: Int)
        : super(context!!, attrset, defStyleAttr)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast throws if the bound layout has no TextView with android.R.id.title.
        val title = holder.findViewById(android.R.id.title) as TextView
        title.setTextColor(AndroidUtils.getColorCompat(context, R.color.settingDangerColor))
    }
}
