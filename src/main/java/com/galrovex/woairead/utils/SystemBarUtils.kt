/*
 * Shows and hides the status and navigation bars by setting or clearing bits in the decor view's
 * systemUiVisibility, without touching other bits. The hide methods add the layout flags together
 * with the hiding flag, while the show methods clear only the hiding flags.
 */
package com.galrovex.woairead.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Status and navigation bar visibility through the window's system UI flags. "Stable" hides keep
 * the content laid out as if the bars were shown, so the page does not jump when they come back.
 */
object SystemBarUtils {

    /** Lets the content draw under a transparent status bar. */
    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override statusBarColor, and the draws-backgrounds flag
            // is what lets that color apply, so both are settled before the color is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the translucent flag is available; below KitKat nothing changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun hideStableStatusBar(activity: Activity) {
        addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    fun showUnStableStatusBar(activity: Activity) {
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN stay set, so the content keeps drawing under the bar
        // and does not shift when it reappears.
        clearFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    fun hideStableNavBar(activity: Activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again by
        // themselves.
        addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun showUnStableNavBar(activity: Activity) {
        clearFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun addFlags(activity: Activity, flags: Int) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or flags
    }

    private fun clearFlags(activity: Activity, flags: Int) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and flags.inv()
    }
}
