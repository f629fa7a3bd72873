// Stand-in for JPush (cn.jpush.android), not served by any registry and not rebuilt: only the members this app calls.
// It registers nothing and talks to no server.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    fun setDebugMode(debug: Boolean) {
    }

    @JvmStatic
    fun init(context: Context?) {
    }

    /** The push registration id; empty, as for a device not registered. */
    @JvmStatic
    fun getRegistrationID(context: Context?): String = ""
}
