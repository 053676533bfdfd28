/*
 * Shows a single-choice list of text color options, where each row has a radio button, a label and
 * a circle tinted with its color. The adapter owns the selected position: setSelectedIndex stores
 * it and triggers a redraw, and getSelectedIndex reads it back. LABEL_TEXTS and COLORS are
 * parallel, so position 0 pairs the black label with the platform black, and position 1 pairs the
 * white label with white.
 */
package app.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import app.util.AndroidUtils
import jp.co.gartalio.simpleschedulewidget.R

class TextColorAdapter(context: Context?) : BaseAdapter() {
    /**-------------------------

     * Field

     * ------------------------*/

    private val inflater: LayoutInflater
    // 選択されているindex
    private var selectedIndex: Int = 0

    init {
        inflater = LayoutInflater.from(context)
        selectedIndex = 0
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun setSelectedIndex(selected: Int) {
        selectedIndex = selected
        // Rebinds the visible rows so only the new index shows as checked.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return LABEL_TEXTS.size
    }

    override fun getItem(position: Int): Any {
        return LABEL_TEXTS[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the label's string resource id, not the position.
        return LABEL_TEXTS[position].toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder?
        var view = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.stamp_schedule_adapter_text_color, null)
            holder = ViewHolder()
            holder.radioButton = view.findViewById<View>(android.R.id.text1) as RadioButton?
            holder.title = view.findViewById<View>(R.id.adapter_title) as TextView?
            holder.colorCircle = view.findViewById<View>(R.id.background_circle_color) as ImageView?
            view.setTag(holder)
        } else {
            // Recycled rows reuse the holder stored in their tag.
            holder = view.tag as ViewHolder
        }

        // RadioButton
        val selected = (selectedIndex == position)
        // This is set on every bind so a recycled row doesn't keep the previous row's checked
        // state.
        holder.radioButton!!.setChecked(selected)
        // Title
        holder.title!!.setText(LABEL_TEXTS[position])
        /* カラーサークル */
        holder.colorCircle!!.setColorFilter(
                AndroidUtils.getColorCompat(inflater.context, COLORS[position])
        )

        // The circle's color is resolved through the inflater's context, because the adapter keeps
        // no other context.
        return view
    }

    private class ViewHolder {
        var radioButton: RadioButton? = null
        var title: TextView? = null
        var colorCircle: ImageView? = null
    }

    companion object {

        /**-------------------------

         * Constant

         * ------------------------*/

        private val LABEL_TEXTS = arrayOf(
                R.string.label_black_text, R.string.label_white_text
        )
        /**
         * Must be as long as LABEL_TEXTS, since the count comes from LABEL_TEXTS and getView
         * indexes both arrays.
         */
        private val COLORS = arrayOf(
                android.R.color.black, android.R.color.white
        )
    }
}
