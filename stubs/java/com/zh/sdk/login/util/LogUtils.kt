// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login.util

import android.util.Log

object LogUtils {
    private const val TAG = "SocialSdk"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }
}
