/*
 * Exposes the inherited WXCallbackActivity under this package, adding no behavior of its own.
 */
package com.galrovex.woairead.wxapi

import com.zh.sdk.login.weixin.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
