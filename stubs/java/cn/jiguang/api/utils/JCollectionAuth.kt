// Stand-in for JPush's core (cn.jiguang.api), not served by any registry and not rebuilt: only the members this app calls.
// It collects nothing.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    /** Whether the user allowed the push service to collect data: nothing is collected either way. */
    @JvmStatic
    fun setAuth(context: Context?, auth: Boolean) {
    }
}
