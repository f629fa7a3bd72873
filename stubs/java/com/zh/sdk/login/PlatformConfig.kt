// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login

object PlatformConfig {
    /** The WeChat app id set by the app. */
    private var weixinAppId: String? = null

    @JvmStatic
    fun setWeixin(appId: String?) {
        weixinAppId = appId
    }
}
