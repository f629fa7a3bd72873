/*
 * Looks up a system dimension without needing an app context.
 */
package com.galrovex.woairead.utils

import android.content.res.Resources

object ScreenUtils {

    /** Height of the system navigation bar in pixels, 0 when the system defines none. */
    fun getNavigationBarHeight(): Int {
        val resources = Resources.getSystem()
        // getIdentifier returns 0 when the resource does not exist, hence the id > 0 check.
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
