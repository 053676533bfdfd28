/*
 * Backs a single-choice list of layout options, where each row shows a radio button, a title, a
 * preview image and a description. The row's content comes from three parallel arrays read at the
 * same position. The adapter keeps the selected position itself, and setSelectedIndex stores it
 * and redraws, so only the matching row shows as checked.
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
import jp.co.gartalio.simpleschedulewidget.R

class HeaderLayoutAdapter(context: Context) : BaseAdapter() {
    /**-------------------------

     * Field

     * ------------------------*/

    private val inflater: LayoutInflater
    /**
     * Starts at 0 and is never range-checked. A value outside 0 until count leaves every row
     * unchecked.
     */
    private var selectedIndex: Int = 0

    init {
        inflater = LayoutInflater.from(context)
        selectedIndex = 0
    }

    fun setSelectedIndex(selected: Int) {
        selectedIndex = selected
        // Forces the visible rows to rebind so the checked state follows the new index.
        notifyDataSetChanged()
    }

    /**
     * The count comes from TITLES alone, so DESCRIPTIONS and IMAGES must be at least as long or
     * getView fails for the later positions.
     */
    override fun getCount(): Int {
        return TITLES.size
    }

    override fun getItem(position: Int): Any {
        return TITLES[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the title's string resource id, not the position.
        return TITLES[position].toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stamp_schedule_adapter_header_layout, null)
            holder = ViewHolder()
            // The radio button is looked up under the platform's text1 id. The views are found
            // once per inflation and reused through the tag.
            holder.radioButton = convertView.findViewById<View>(android.R.id.text1) as RadioButton?
            holder.title = convertView.findViewById<View>(R.id.adapter_title) as TextView?
            holder.image = convertView.findViewById<View>(R.id.adapter_image) as ImageView?
            holder.description = convertView.findViewById<View>(R.id.adapter_description) as TextView?
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // RadioButton
        val selected = selectedIndex == position
        // This is set on every bind so a recycled row doesn't keep its old checked state.
        holder.radioButton!!.isChecked = selected
        // Title
        holder.title!!.setText(TITLES[position])
        // Image
        holder.image!!.setImageResource(IMAGES[position])
        // Description
        holder.description!!.setText(DESCRIPTIONS[position])

        return convertView
    }

    private class ViewHolder {
        var radioButton: RadioButton? = null
        var title: TextView? = null
        var image: ImageView? = null
        var description: TextView? = null
    }

    companion object {

        /**-------------------------

         * Constant

         * ------------------------*/

        @JvmField val TITLES = arrayOf(
                R.string.layout_default,
                R.string.layout_triple
        )
        /**
         * Read at the same index as TITLES.
         */
        private val DESCRIPTIONS = arrayOf(
                R.string.layout_description_default,
                R.string.layout_description_triple
        )
        /**
         * Read at the same index as TITLES.
         */
        private val IMAGES = arrayOf(
                R.drawable.layout_default,
                R.drawable.layout_triple
        )
    }
}
