/*
 * onViewPagerPageChanged stores the page position and scroll fraction, then asks for a redraw.
 * onDraw reads the child at that position and, during a scroll, the next child. It then fills a
 * bar along the bottom edge between edges that move toward the next tab.
 */
package jp.co.gartalio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils

/**
 * Holds the tab views of [SlidingTabLayout] and draws a bar under the selected tab, sliding and
 * blending colours toward the next tab while the pager scrolls.
 */
class SlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

  /**
   * Three density-independent pixels, converted to pixels once when the strip is built.
   */
  private val indicatorThickness = 3 * resources.displayMetrics.density
  private val indicatorPaint = Paint()
  private var indicatorColors = intArrayOf(Color.BLACK)
  private var selectedPosition = 0
  private var selectionOffset = 0f

  init {
    // LinearLayout skips onDraw by default, so without this the bar would never be painted.
    setWillNotDraw(false)
  }

  fun setSelectedIndicatorColors(vararg colors: Int) {
    // With several colours, tab i uses colours[i % size].
    if (colors.isNotEmpty()) indicatorColors = colors
    invalidate()
  }

  fun onViewPagerPageChanged(position: Int, positionOffset: Float) {
    selectedPosition = position
    selectionOffset = positionOffset
    invalidate()
  }

  private fun colorAt(position: Int) = indicatorColors[position % indicatorColors.size]

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Before any tab is added, or when the position is past the last tab, nothing is drawn.
    val selected = getChildAt(selectedPosition) ?: return
    var left = selected.left.toFloat()
    var right = selected.right.toFloat()
    var color = colorAt(selectedPosition)
    val next = getChildAt(selectedPosition + 1)
    // On the last tab there is no next child, so the bar stays under the selected tab in its own
    // colour.
    if (selectionOffset > 0f && next != null) {
      color = ColorUtils.blendARGB(color, colorAt(selectedPosition + 1), selectionOffset)
      // Example: at offset 0.5, with the selected tab spanning 0 to 100 and the next 100 to 220,
      // the bar runs from 50 to 160.
      left += selectionOffset * (next.left - left)
      right += selectionOffset * (next.right - right)
    }
    indicatorPaint.color = color
    canvas.drawRect(left, height - indicatorThickness, right, height.toFloat(), indicatorPaint)
  }
}
