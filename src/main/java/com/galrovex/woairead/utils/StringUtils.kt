/*
 * Groups string helpers; convertCC hands its argument straight back, so callers get the same
 * string object.
 */
package com.galrovex.woairead.utils

import android.content.Context

object StringUtils {

    /**
     * Simplified/traditional Chinese conversion of the text. The app has no setting for another
     * script, so the text comes back unchanged.
     */
    fun convertCC(input: String, context: Context): String = input
}
