// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login.api

/**
 * WeChat's token and user-info requests. No request is sent: each answers onError, unless a test
 * has set [testReply].
 */
object WXApi {
    interface Callback {
        fun onComplete(data: Map<String, String>)

        fun onError(msg: String?)
    }

    /** Set by a test only: the map both requests answer with onComplete. */
    @JvmStatic
    var testReply: Map<String, String>? = null

    @JvmStatic
    fun getAccessToken(appId: String?, secret: String?, code: String?, callback: Callback) {
        answer(callback)
    }

    @JvmStatic
    fun getUserInfo(openid: String?, accessToken: String?, callback: Callback) {
        answer(callback)
    }

    private fun answer(callback: Callback) {
        val reply = testReply
        if (reply != null) callback.onComplete(reply) else callback.onError("WeChat is not available")
    }
}
