// Replacement of XBanner (com.stx.xhb.xbanner), not served by any registry: only the members this app calls.
package com.stx.xhb.xbanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.stx.xhb.xbanner.entity.SimpleBannerInfo

/**
 * A pager of slides, one ImageView each, filled by the [XBannerAdapter] given to loadImage; it
 * turns to the next slide every few seconds while auto play runs.
 */
class XBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    interface XBannerAdapter {
        fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int)
    }

    interface OnItemClickListener {
        fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int)
    }

    private val viewPager = ViewPager(context)
    private val playHandler = Handler(Looper.getMainLooper())
    private var models: List<SimpleBannerInfo> = ArrayList()
    private var bannerAdapter: XBannerAdapter? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Off until startAutoPlay in this stub; XBanner plays automatically by default.
     */
    private var autoPlaying = false
    private val autoPlayTime = 5000L

    private val autoPlayTask = object : Runnable {
        override fun run() {
            val count = models.size
            if (count > 1) {
                // From the last slide this stub scrolls back across every slide to the first;
                // XBanner pages on through a looping adapter instead.
                viewPager.currentItem = (viewPager.currentItem + 1) % count
            }
            playHandler.postDelayed(this, autoPlayTime)
        }
    }

    init {
        viewPager.id = View.generateViewId()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.adapter = SlideAdapter()
    }

    fun loadImage(adapter: XBannerAdapter) {
        bannerAdapter = adapter
        viewPager.adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * Replaces the slides and goes back to the first one.
     */
    fun setBannerData(models: List<SimpleBannerInfo>) {
        this.models = ArrayList(models)
        viewPager.adapter = SlideAdapter()
        viewPager.currentItem = 0
        if (autoPlaying) restartAutoPlay()
    }

    fun startAutoPlay() {
        autoPlaying = true
        restartAutoPlay()
    }

    fun stopAutoPlay() {
        autoPlaying = false
        playHandler.removeCallbacks(autoPlayTask)
    }

    private fun restartAutoPlay() {
        playHandler.removeCallbacks(autoPlayTask)
        playHandler.postDelayed(autoPlayTask, autoPlayTime)
    }

    override fun onDetachedFromWindow() {
        playHandler.removeCallbacks(autoPlayTask)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoPlaying) restartAutoPlay()
    }

    private inner class SlideAdapter : PagerAdapter() {
        override fun getCount(): Int = models.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val model = models[position]
            imageView.setOnClickListener { onItemClickListener?.onItemClick(this@XBanner, model, it, position) }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            bannerAdapter?.loadBanner(this@XBanner, model, imageView, position)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun getItemPosition(item: Any): Int = POSITION_NONE
    }
}
