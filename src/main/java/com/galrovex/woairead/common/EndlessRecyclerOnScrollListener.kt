/*
 * Detects when a RecyclerView has been scrolled to its final item and asks an OnLoadMoreListener
 * to load more. On its first call, onScrolled works out the layout manager type and caches it; on
 * every call it records the last visible adapter position. onScrollStateChanged does not query the
 * layout manager for that position and instead reads the stored value, so it only sees a position
 * that onScrolled has already recorded during the scroll. Loading is requested only once scrolling
 * settles to idle.
 */
package com.galrovex.woairead.common

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

/**
 * 滚动加载更多监听器
 */
class EndlessRecyclerOnScrollListener() : RecyclerView.OnScrollListener() {

    /**
     * How close to the end the last visible position must be: with 1, loading is requested when
     * the last visible position is at least itemCount - 1, meaning the final item is on screen.
     */
    private val minPositionToEndless = 1                        // 距离加载条目
    private var lastVisibleItemPosition: Int = 0                // 上次显示的position
    /**
     * Left null until the first onScrolled call and then kept, so later calls skip the type check.
     */
    protected var layoutManagerType: LayoutManagerType? = null  // 布局管理者类型
    /**
     * Holds one slot per span and is reused on every scroll so no new array is made each time.
     */
    private var lastPositions: IntArray? = null                 // StaggeredGridLayout专用
    private var listener: OnLoadMoreListener? = null            // 加载更多监听
    private var currentScrollState = 0                          // 当前滚动状态

    /**
     * Without this constructor the listener stays null and scrolling never requests more data.
     */
    constructor(listener: OnLoadMoreListener) : this() {
        this.listener = listener
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager
        if (layoutManagerType == null) {
            // Any other layout manager raises a RuntimeException on the first scroll event.
            layoutManagerType = when (layoutManager) {
                is LinearLayoutManager -> LayoutManagerType.LinearLayout
                is GridLayoutManager -> LayoutManagerType.GridLayout
                is StaggeredGridLayoutManager -> LayoutManagerType.StaggeredGridLayout
                else -> throw RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
            }
        }

        when (layoutManagerType) {
            LayoutManagerType.LinearLayout -> lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            LayoutManagerType.GridLayout -> lastVisibleItemPosition = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            LayoutManagerType.StaggeredGridLayout -> {
                var staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager?
                if (lastPositions == null) {
                    // The array is sized from spanCount only once, on the first staggered scroll.
                    lastPositions = IntArray(staggeredGridLayoutManager!!.spanCount)
                }
                // Fills each slot with the last visible position in that span.
                staggeredGridLayoutManager!!.findLastVisibleItemPositions(lastPositions)
                // The largest span value is used as the last visible position. For example, spans
                // at 17 and 19 give 19.
                lastVisibleItemPosition = findMax(lastPositions!!)
            }
            else -> {
            }
        }
    }

    /**
     * Receives the new scroll state and decides whether to request more data.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        currentScrollState = newState
        // The !! throws if the RecyclerView has no layout manager attached.
        val layoutManager = recyclerView.layoutManager!!
        val visibleItemCount = layoutManager.childCount            // 显示的条目数
        val totalItemCount = layoutManager.itemCount
        // Example: with 20 items and a recorded last position of 19, 19 >= 20 - 1 holds, so once
        // the list is idle and showing children, onLoadMore fires. A recorded position of 18 does
        // not trigger it.
        if (visibleItemCount > 0 && currentScrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= totalItemCount - minPositionToEndless) {
            if (listener != null) {
                listener!!.onLoadMore(recyclerView)
            }
        }
    }

    private fun findMax(lastPositions: IntArray): Int {
        // Returns the largest value in the per-span array.
        return lastPositions.max() ?: lastPositions[0]
    }

    /**
     * Implemented by the screen, which receives the RecyclerView that reached its end.
     */
    interface OnLoadMoreListener {
        fun onLoadMore(view: View)
    }

    /**
     * Cached in layoutManagerType so onScrolled knows which cast and lookup to use.
     */
    enum class LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }
}
