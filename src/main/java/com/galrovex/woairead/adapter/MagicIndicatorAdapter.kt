/*
 * Supplies title views and a line indicator to a MagicIndicator CommonNavigator, one title per
 * string in item. The styling fields are read only while getTitleView and getIndicator build
 * views, so they must be set before the navigator is attached, and later changes leave existing
 * views as they are. A title tap either moves mViewPager to that page or is handed to
 * mMagicIndicatorClickListener.
 */
package com.galrovex.woairead.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.galrovex.woairead.R
import com.galrovex.woairead.utils.UiUtils
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MagicIndicatorAdapter (private val mContext: Context, private val item: List<String>, private val mViewPager: ViewPager) : CommonNavigatorAdapter() {

    /**
     * Unselected title color, applied to each new title view. The selected color is fixed to
     * app_color in getTitleView.
     */
    var normalColor = ContextCompat.getColor(mContext, R.color.font_gray)
    var textSize = 16f
    var textStyle = Typeface.DEFAULT
    /**
     * Indicator line width in dp; getIndicator converts it to pixels.
     */
    var lineWidth = 60f

    /**
     * When non-null, title taps call this listener instead of changing mViewPager, so the listener
     * decides whether to switch pages.
     */
    var mMagicIndicatorClickListener: MagicIndicatorClick? = null

    interface MagicIndicatorClick {
        fun onMagicIndicatorClick(index: Int)
    }

    override fun getCount(): Int {
        // One tab per string; an empty list yields no titles.
        return item.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView = SimplePagerTitleView(context)
        simplePagerTitleView.text = item[index]
        // Each title is at least 60dp wide, converted to pixels, so short labels still give a
        // usable tap area.
        simplePagerTitleView.minWidth = UiUtils.dip2px(60f)
        simplePagerTitleView.textSize = textSize
        simplePagerTitleView.typeface = textStyle
        simplePagerTitleView.normalColor = normalColor
        simplePagerTitleView.selectedColor = ContextCompat.getColor(mContext, R.color.app_color)
        // The lambda captures this title's index, which is passed either to setCurrentItem or to
        // the listener.
        simplePagerTitleView.setOnClickListener {
            if (mMagicIndicatorClickListener == null) {
                mViewPager.setCurrentItem(index)
            }else {
                mMagicIndicatorClickListener?.onMagicIndicatorClick(index)
            }
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY makes the line use lineWidth rather than the title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        // The line is 2dp high, converted by the library's UIUtil, while the width goes through
        // the app's UiUtils.
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.lineWidth = UiUtils.dip2px(lineWidth).toFloat()
        // The line's start edge accelerates and its end edge decelerates with factor 2, so it
        // stretches and shrinks while it slides.
        indicator.startInterpolator = AccelerateInterpolator()
        indicator.endInterpolator = DecelerateInterpolator(2.0f)
        indicator.setColors(ContextCompat.getColor(context, R.color.app_color))
        return indicator
    }

}
