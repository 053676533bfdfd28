/*
 * Horizontal scrolling tab row that follows a ViewPager. setViewPager clears the strip, registers
 * a page-change listener and builds one bold, all-caps TextView per adapter page. Scroll callbacks
 * move the indicator in SlidingTabStrip and scroll this view so the current tab sits near the left
 * edge. Selecting a page marks its tab selected at full alpha and dims the others to half.
 * Clicking a tab finds its index and sets the pager's current item.
 */
package jp.co.gartalio.common.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 *
 *
 * To use the component, simply add it to your view hierarchy. Then call
 * [setViewPager] providing it the ViewPager this layout is being used for.
 *
 *
 * The indicator colors can be set via [setSelectedIndicatorColors].
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                       defStyle: Int = 0) : HorizontalScrollView(context, attrs, defStyle) {

  /**
   * Read only while tabs are built, so this and textColor must be set before setViewPager to take
   * effect.
   */
  private var distributeEvenly: Boolean = false
  private var textColor: Int = 0

  private var viewPager: ViewPager? = null

  fun setDistributeEvenly(distributeEvenly: Boolean) {
    this.distributeEvenly = distributeEvenly
  }

  fun setTextColor(textColor: Int) {
    this.textColor = textColor
  }

  /**
   * A null pager leaves the strip empty. A non-null pager must already have an adapter, because
   * populateTabStrip dereferences it with !! and would throw otherwise.
   */
  fun setViewPager(viewPager: ViewPager?) {
    tabStrip.removeAllViews()

    this.viewPager = viewPager
    if (viewPager != null) {
      viewPager.addOnPageChangeListener(PageChangeListener())
      populateTabStrip()
    }
  }

  interface TabColorizer {
    fun getIndicatorColor(position: Int): Int
  }

  private val titleOffset: Int

  private val tabStrip: SlidingTabStrip
  private val tabContentDescriptions = SparseArray<String>()

  init {
    isHorizontalScrollBarEnabled = false
    // Make sure that the Tab Strips fills this View
    isFillViewport = true

    // 24dp converted to pixels, for example 48 px at density 2.0. It is the gap kept to the left
    // of the current tab when scrolling.
    titleOffset = (24 * resources.displayMetrics.density).toInt()

    tabStrip = SlidingTabStrip(context)
    addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  // Default impl
  private fun createDefaultTabView(context: Context): TextView {
    val textView = TextView(context)
    textView.gravity = Gravity.CENTER

    textView.setTextColor(textColor)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    textView.typeface = Typeface.DEFAULT_BOLD
    textView.setLines(1)
    textView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

    val outValue = TypedValue()
    context.theme
            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

    textView.setBackgroundResource(outValue.resourceId)
    textView.isAllCaps = true

    val padding = (16 * resources.displayMetrics.density).toInt()
    textView.setPadding(padding, padding, padding, padding)

    return textView
  }

  private fun populateTabStrip() {
    val adapter = viewPager!!.adapter!!
    val tabClickListener = TabClickListener()

    for (i in 0 until adapter.count) {
      val tabView = createDefaultTabView(context)

      if (distributeEvenly) {
        // Width 0 with weight 1 makes the LinearLayout strip split its width equally among all
        // tabs.
        val lp = tabView.layoutParams as LinearLayout.LayoutParams
        lp.width = 0
        lp.weight = 1f
      }

      tabView.text = adapter.getPageTitle(i)
      tabView.setOnClickListener(tabClickListener)
      // Descriptions are keyed by page index; a page with no entry keeps the default content
      // description.
      val desc = tabContentDescriptions.get(i, null)
      if (desc != null) {
        tabView.contentDescription = desc
      }

      tabStrip.addView(tabView)

      // Sets the initial look to match the pager's current page, the same way onPageSelected does
      // later.
      if (i == viewPager!!.currentItem) {
        tabView.isSelected = true
        tabView.alpha = 1f

      } else {
        tabView.alpha = 0.5f
      }
    }
  }

  private fun scrollToTab(tabIndex: Int, positionOffset: Int) {
    val tabStripChildCount = tabStrip.childCount
    if (tabIndex < 0 || tabIndex >= tabStripChildCount) {
      return
    }

    val selectedChild = tabStrip.getChildAt(tabIndex) ?: return

    // For example, tab 2 with left 300 px, offset 0 and titleOffset 48 gives a scroll of 252. Tab
    // 0 at rest scrolls to its own left edge, with no offset subtracted.
    var targetScrollX = selectedChild.left + positionOffset

    if (tabIndex > 0 || positionOffset > 0) {
      // If we're not at the first child or are mid-scroll, make sure we obey the offset
      targetScrollX -= titleOffset
    }

    scrollTo(targetScrollX, 0)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Brings the scroll position to the current tab once the view is attached.
    viewPager?.let { scrollToTab(it.currentItem, 0) }
  }

  fun setSelectedIndicatorColors(vararg colors: Int) {
    tabStrip.setSelectedIndicatorColors(*colors)
  }

  private inner class TabClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      for (i in 0 until tabStrip.childCount) {
        // Compares by identity to find the index of the clicked tab among the strip's children.
        if (v === tabStrip.getChildAt(i)) {
          viewPager!!.currentItem = i
          return
        }
      }
    }
  }

  private inner class PageChangeListener : ViewPager.OnPageChangeListener {

    /**
     * Holds the latest scroll state so onPageSelected can tell whether a scroll is still under
     * way.
     */
    private var scrollState: Int = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      val tabStripChildCount = tabStrip.childCount
      if (position < 0 || position >= tabStripChildCount) {
        return
      }

      tabStrip.onViewPagerPageChanged(position, positionOffset)

      val selectedTitle = tabStrip.getChildAt(position)
      // Converts the fractional page offset into pixels of the current tab's width, for example
      // 0.5 × 200 px = 100 px, so scrolling follows the swipe.
      val extraOffset = selectedTitle?.let { (positionOffset * it.width).toInt() } ?: 0
      scrollToTab(position, extraOffset)
    }

    override fun onPageScrollStateChanged(state: Int) {
      scrollState = state
    }

    override fun onPageSelected(position: Int) {
      // While a scroll is in progress, onPageScrolled already moves the indicator and scroll
      // position. Only when idle does the selection jump them directly.
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        tabStrip.onViewPagerPageChanged(position, 0f)
        scrollToTab(position, 0)
      }

      // Updates every tab so that exactly the selected one is marked selected and fully opaque.
      for (i in 0 until tabStrip.childCount) {
        tabStrip.getChildAt(i).isSelected = position == i
        tabStrip.getChildAt(i).alpha = if (position == i) 1f else 0.5f
      }
    }
  }

  companion object
}
