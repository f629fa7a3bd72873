// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login

import android.app.Activity
import android.content.Context
import com.zh.sdk.login.listener.AuthListener
import com.zh.sdk.login.listener.ShareListener
import com.zh.sdk.login.share_media.ShareWebMedia

/**
 * Sign-in and share through WeChat. Without the WeChat SDK, sign-in answers onCancel and sharing
 * answers onCancel, unless a test has set [testAuthReply] or [testShareDone].
 */
class SocialApi private constructor(private val context: Context) {

    fun doOauthVerify(activity: Activity, platformType: PlatformType, listener: AuthListener) {
        val reply = testAuthReply
        if (reply != null) listener.onComplete(platformType, reply) else listener.onCancel(platformType)
    }

    fun doShare(activity: Activity, platformType: PlatformType, shareMedia: ShareWebMedia, listener: ShareListener) {
        if (testShareDone) listener.onComplete(platformType) else listener.onCancel(platformType)
    }

    companion object {
        /** Set by a test only: the map (e.g. "code") that sign-in answers with onComplete. */
        @JvmStatic
        var testAuthReply: Map<String, String>? = null

        /** Set by a test only: sharing then answers onComplete. */
        @JvmStatic
        var testShareDone = false

        @JvmStatic
        fun get(context: Context): SocialApi = SocialApi(context.applicationContext ?: context)
    }
}
