/*
 * Shows a PageLoader's pages and turns taps and a timer into page turns. getPageLoader creates the
 * loader on its first call and returns the same one afterwards. Size changes and drawing are
 * forwarded to the loader, with scrollOffset passed along so the page can be drawn moved up. Auto
 * scroll reposts a runnable every SCROLL_DELAY ms while isScrolling is set, adding scrollStep
 * pixels each time; a full content height turns the page. Taps ask the TouchListener first.
 */
package com.galrovex.woairead.ui.view.page

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.utils.UiUtils

/**
 * Draws the page its PageLoader lays out. A tap in the middle of the view calls
 * TouchListener.center; a tap on the left half turns back a page, on the right half forward.
 * Auto scroll moves the text upwards and runs on into the next page.
 */
class PageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface TouchListener {
        /** false: the touch is used up (e.g. it closed the menu) and turns no page. */
        fun onTouch(): Boolean
        fun center()
        fun prePage()
        fun nextPage()
        fun cancel()
    }

    private var pageLoader: PageLoader? = null
    private var touchListener: TouchListener? = null
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture.
     */
    private var isIgnoreTouch = false
    /**
     * isAutoScroll is the mode the reader asked for; isScrolling is whether the runnable is
     * scheduled.
     */
    private var isAutoScroll = false
    private var isScrolling = false
    private var scrollOffset = 0
    /**
     * About 1 dp per tick, and at least 1 px.
     */
    private val scrollStep = Math.max(1, UiUtils.dip2px(1f))

    private val scrollRunnable = object : Runnable {
        override fun run() {
            val loader = pageLoader
            if (!isScrolling || loader == null) return
            if (loader.pageStatus == PageLoader.STATUS_FINISH) {
                scrollOffset += scrollStep
                // At a full content height the next page's top has reached the top of the text
                // area.
                if (scrollOffset >= loader.contentHeight) {
                    scrollOffset = 0
                    // The end of the book stops the scrolling.
                    if (!loader.next()) isScrolling = false
                }
                invalidate()
            }
            // While the page is loading, the runnable keeps polling without moving the text.
            if (isScrolling) postDelayed(this, SCROLL_DELAY)
        }
    }

    fun getPageLoader(collBook: CollBookBean?): PageLoader {
        // collBook is used only on the first call.
        return pageLoader ?: PageLoader(this, collBook).also { pageLoader = it }
    }

    fun setTouchListener(touchListener: TouchListener) {
        this.touchListener = touchListener
    }

    fun startAutoScroll() {
        isAutoScroll = true
        // Prevents a second runnable from doubling the speed.
        if (isScrolling) return
        isScrolling = true
        postDelayed(scrollRunnable, SCROLL_DELAY)
    }

    /** Pauses the scrolling; isAutoScroll() stays as it was. */
    fun stopAutoScroll() {
        isScrolling = false
        removeCallbacks(scrollRunnable)
    }

    fun setAutoScroll(autoScroll: Boolean) {
        isAutoScroll = autoScroll
        if (!autoScroll) {
            // The page is drawn unshifted again.
            scrollOffset = 0
            invalidate()
        }
    }

    fun isAutoScroll(): Boolean = isAutoScroll

    fun dispose() {
        stopAutoScroll()
        touchListener = null
        // Only the reference is dropped; closing the loader is done through its own closeBook.
        pageLoader = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pageLoader?.onSizeChanged()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        pageLoader?.draw(canvas, scrollOffset)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // With no listener the touch is not ignored, because null == false is false.
            MotionEvent.ACTION_DOWN -> isIgnoreTouch = touchListener?.onTouch() == false
            MotionEvent.ACTION_UP -> {
                if (isIgnoreTouch) return true
                val x = event.x
                val y = event.y
                // The middle third on both axes.
                if (x > width / 3f && x < width * 2 / 3f && y > height / 3f && y < height * 2 / 3f) {
                    touchListener?.center()
                    return true
                }
                val loader = pageLoader ?: return true
                // A manual turn discards the auto-scroll shift.
                scrollOffset = 0
                val turned = if (x < width / 2f) {
                    touchListener?.prePage()
                    loader.prev()
                } else {
                    touchListener?.nextPage()
                    loader.next()
                }
                // Nothing turned at the start or end of the book.
                if (!turned) touchListener?.cancel()
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> touchListener?.cancel()
        }
        // Always true, so this view receives the whole gesture.
        return true
    }

    companion object {
        /**
         * About 33 ticks per second, which at 1 dp per tick is about 33 dp per second.
         */
        private const val SCROLL_DELAY = 30L
    }
}
