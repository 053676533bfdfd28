/*
 * Supplies a grid of color swatches, one cell per entry in COLORS, each the same swatch drawable
 * tinted with its color. The first cell is special because its color depends on the theme mode
 * read through ColorManager. Callers should therefore read a position's color resource from
 * getItem, not from COLORS.
 */
package app.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import app.manager.ColorManager
import app.util.AndroidUtils
import jp.co.gartalio.simpleschedulewidget.R

class ColorGridAdapter(context: Context) : BaseAdapter() {
    /**
     * Kept so that each bind can read the theme mode and resolve color resources.
     */
    private val context: Context
    private val inflater: LayoutInflater

    init {
        this.context = context
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return COLORS.size
    }

    override fun getItem(position: Int): Any {
        // Position 0 ignores COLORS[0]. A theme mode of 1 gives selectWhite, and any other value
        // gives selectBlack.
        return (if (position == 0) {
            if (ColorManager.getThemeMode(context) == 1) {
                R.color.selectWhite
            } else {
                R.color.selectBlack
            }
        } else {
            COLORS[position]
        })
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder?
        var view = convertView
        if (view == null) {
            // The inflated root is cast straight to ImageView, so the layout's root view must be
            // an ImageView.
            view = inflater.inflate(R.layout.stamp_schedule_adapter_grid, null)
            holder = ViewHolder()
            val imageView = view as ImageView
            holder.imageView = imageView
            // The holder is stored in the tag so recycled views skip the cast and the lookup.
            view.setTag(holder)
        } else {
            holder = view.tag as ViewHolder
        }
        holder.imageView!!.setImageResource(R.drawable.color_swatch)
        // The tint is set again on every bind because a recycled view still carries the previous
        // position's color.
        holder.imageView!!.setColorFilter(AndroidUtils.getColorCompat(context, this.getItem(position) as Int))

        return view
    }

    private class ViewHolder {
        var imageView: ImageView? = null
    }


    companion object {
        @JvmField val COLORS = arrayOf(
            R.color.selectBlack,
            R.color.selectCrimson,
            R.color.selectOrange,
            R.color.selectGinkgo,
            R.color.selectMossLight,
            R.color.selectMoss,
            R.color.selectGreenLight,
            R.color.selectGreen,
            R.color.selectBlue,
            R.color.selectSeaLight,
            R.color.selectSea,
            R.color.selectIndigo,
            R.color.selectEggplant,
            R.color.selectEggplantLight,
            R.color.selectAzalea,
            R.color.selectAzaleaLight,
            R.color.selectBrown,
            R.color.selectMocha,
        )
    }
}
