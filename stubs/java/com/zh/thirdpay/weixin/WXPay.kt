// Stand-in for the private payment SDK (com.zh.thirdpay), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no payment service and never pays unless a test says so.
package com.zh.thirdpay.weixin

import android.content.Context

/**
 * WeChat payment. doPay answers onCancel, unless a test has set [testPaid].
 */
class WXPay private constructor(private val appId: String?) {

    interface WXPayResultCallBack {
        fun onSuccess()

        fun onError(error_code: Int)

        fun onCancel()
    }

    fun doPay(payParam: String?, callback: WXPayResultCallBack) {
        if (testPaid) callback.onSuccess() else callback.onCancel()
    }

    companion object {
        private var instance: WXPay? = null

        /** Set by a test only: doPay then answers onSuccess. */
        @JvmStatic
        var testPaid = false

        @JvmStatic
        fun init(context: Context?, appId: String?) {
            instance = WXPay(appId)
        }

        @JvmStatic
        fun getInstance(): WXPay = instance ?: WXPay(null).also { instance = it }
    }
}
