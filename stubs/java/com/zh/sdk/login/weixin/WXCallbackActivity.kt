// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login.weixin

import android.app.Activity
import android.os.Bundle

/**
 * The page WeChat returns to after sign-in or sharing; with no WeChat SDK there is no answer to
 * handle, so it closes at once.
 */
open class WXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
