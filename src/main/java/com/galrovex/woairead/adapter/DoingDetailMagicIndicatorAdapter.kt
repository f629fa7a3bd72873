/*
 * Supplies MagicIndicator with one text tab per string in item, tied to a ViewPager. Each tab's
 * click switches the pager to its index and then tells the optional MagicIndicatorClick listener.
 * A WrapPagerIndicator is drawn behind the selected tab. textSize and textStyle are read only when
 * a title view is created, so they must be set before the navigator builds its titles.
 */
package com.galrovex.woairead.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import com.galrovex.woairead.R
import com.galrovex.woairead.utils.UiUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class DoingDetailMagicIndicatorAdapter(private val mContext: Context, private val item: List<String>, private val mViewPager: ViewPager) : CommonNavigatorAdapter() {
    var normalColor = Color.GRAY
    var textSize = 16f
    var textStyle = Typeface.DEFAULT
    /**
     * Optional callback, invoked after the pager page has been changed.
     */
    var mMagicIndicatorClickListener: MagicIndicatorClick? = null
        set(value) {
            field = value
        }

    init {
        normalColor = ContextCompat.getColor(mContext, R.color.font_gray)
    }

    override fun getCount() = item.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView = SimplePagerTitleView(context)
        simplePagerTitleView.text = item[index]
        // Each tab is at least 60 dp wide, converted to pixels.
        simplePagerTitleView.minWidth = UiUtils.dip2px(60F)
        simplePagerTitleView.textSize = textSize
        simplePagerTitleView.typeface = textStyle
        // Unselected tabs use gray_86 and the selected tab uses white, so changing the normalColor
        // field has no effect here.
        simplePagerTitleView.normalColor = ContextCompat.getColor(mContext, R.color.gray_86)
        simplePagerTitleView.selectedColor = ContextCompat.getColor(mContext, R.color.white)
        simplePagerTitleView.setOnClickListener {
            // The pager is moved first, then the listener is told the same index.
            mViewPager.currentItem = index
            mMagicIndicatorClickListener?.onMagicIndicatorClick(index)
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        val indicator = WrapPagerIndicator(context)
        // A radius of 0 gives the highlight square corners, filled with app_color.
        indicator.roundRadius = 0f
        indicator.fillColor = ContextCompat.getColor(mContext, R.color.app_color)
        return indicator
    }

    interface MagicIndicatorClick {
        fun onMagicIndicatorClick(index: Int)
    }
}
