/*
 * Reads the system brightness and sets a brightness for one window, both on the 0–255 scale.
 */
package com.galrovex.woairead.utils

import android.app.Activity
import android.provider.Settings

/**
 * Brightness values run from 0 to 255, as in the system setting.
 */
object BrightnessUtils {

    /** The system's manual brightness setting. */
    fun getManualScreenBrightness(activity: Activity): Int =
            Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)

    /** Sets the brightness of this activity's window only; the system setting is left alone. */
    fun setBrightness(activity: Activity, brightness: Int) {
        val window = activity.window
        val params = window.attributes
        // The lower bound of 1 keeps the value from going to 0 or below, where a negative value
        // would mean following the system; 128 becomes about 0.502.
        params.screenBrightness = brightness.coerceIn(1, 255) / 255f
        window.attributes = params
    }
}
