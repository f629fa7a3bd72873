/*
 * Holds the current scrollable container and forwards checks, scrolls and flings to its view.
 * scrollableView is read afresh on every call, so a container may return a different view each
 * time, and with no container every call acts as if nothing were there.
 */
package com.galrovex.woairead.ui.view

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AbsListView
import android.widget.ScrollView

/**
 * Knows the scrollable view inside a [ScrollableLayout] (a list or scroll view, possibly in the
 * current page of a ViewPager), so the layout can tell whether that view is at its top.
 */
class ScrollableHelper {

    interface ScrollableContainer {
        fun getScrollableView(): View?
    }

    private var mCurrentScrollableContainer: ScrollableContainer? = null

    fun setCurrentScrollableContainer(container: ScrollableContainer) {
        mCurrentScrollableContainer = container
    }

    /**
     * Wraps a fixed view in a container that always returns that view.
     */
    fun setCurrentScrollableContainer(view: View) {
        mCurrentScrollableContainer = object : ScrollableContainer {
            override fun getScrollableView(): View? = view
        }
    }

    val scrollableView: View?
        get() = mCurrentScrollableContainer?.getScrollableView()

    /** True when the inner view cannot scroll further up (or there is none). */
    fun isTop(): Boolean {
        val view = scrollableView ?: return true
        // canScrollVertically(-1) is false at the top, and also for a view with nothing to scroll.
        return !view.canScrollVertically(-1)
    }

    /** Scrolls the inner view by [dy] pixels, for a drag that goes on after the header is gone. */
    fun scrollBy(dy: Int) {
        when (val view = scrollableView) {
            is AbsListView -> view.scrollListBy(dy)
            null -> Unit
            else -> view.scrollBy(0, dy)
        }
    }

    /** Continues a fling into the inner view once the header is fully scrolled away. */
    fun fling(velocityY: Int) {
        // Views of any other type, and a missing view, ignore the fling.
        when (val view = scrollableView) {
            is RecyclerView -> view.fling(0, velocityY)
            is NestedScrollView -> view.fling(velocityY)
            is ScrollView -> view.fling(velocityY)
            is AbsListView -> view.fling(velocityY)
        }
    }
}
