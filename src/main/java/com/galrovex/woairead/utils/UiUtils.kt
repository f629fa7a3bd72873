/*
 * Converts between dp, sp and pixels using the app's display metrics, and reads the status bar
 * height.
 */
package com.galrovex.woairead.utils

import android.content.Context
import com.galrovex.woairead.app.App

/**
 * 尺寸工具类
 */
object UiUtils {

    /**
     * 状态栏高度（px）
     */
    fun getStatusHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    fun dip2px(dpValue: Float): Int {
        val scale = App.app.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest value: 5dp at density 1.5 is 7.5,
        // which gives 8.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun sp2px(spValue: Float): Int {
        val fontScale = App.app.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    fun px2sp(pxValue: Int): Int {
        val fontScale = App.app.resources.displayMetrics.scaledDensity
        // The inverse of sp2px: 44 px at a scaledDensity of 2.75 gives 16.
        return (pxValue / fontScale + 0.5f).toInt()
    }
}
