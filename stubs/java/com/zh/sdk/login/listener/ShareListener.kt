// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login.listener

import com.zh.sdk.login.PlatformType

interface ShareListener {
    fun onComplete(platform_type: PlatformType?)

    fun onError(platform_type: PlatformType?, err_msg: String?)

    fun onCancel(platform_type: PlatformType?)
}
