/*
 * Checkbox preference whose box is tinted with the settingDangerColor color-state list every time
 * its row is bound. A null context makes each constructor throw through !!.
 */
package jp.co.gartalio.simpleschedulewidget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder

class DangerCheckBoxPreference : CheckBoxPreference {
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrset: AttributeSet?) : super(context!!, attrset)

    constructor(context: Context?, attrset: AttributeSet?, defStyleAttr: Int)
        : super(context!!, attrset, defStyleAttr)

    constructor(context: Context?, attrset: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
        : super(context!!, attrset, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast throws if the bound layout has no CheckBox with android.R.id.checkbox. The tint
        // is reapplied on every bind because rows can be recycled.
        val checkbox = holder.findViewById(android.R.id.checkbox) as CheckBox
        CompoundButtonCompat.setButtonTintList(
            checkbox,
            ContextCompat.getColorStateList(context, R.color.settingDangerColor)
        )
    }
}
