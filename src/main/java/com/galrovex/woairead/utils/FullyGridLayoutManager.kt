/*
 * A grid layout manager that differs from its parent only by refusing vertical scrolling.
 */
package com.galrovex.woairead.utils

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * A grid that never scrolls by itself, for lists inside a scrolling page: with wrap_content it is
 * measured to its full height and the page does the scrolling.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean)
    : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * Horizontal scrolling keeps the inherited behaviour, so a horizontal grid still scrolls.
     */
    override fun canScrollVertically(): Boolean = false
}
