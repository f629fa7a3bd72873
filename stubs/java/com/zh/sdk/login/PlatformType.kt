// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login

enum class PlatformType {
    WEIXIN,
    WEIXIN_CIRCLE
}
