// Stand-in for the private payment SDK (com.zh.thirdpay), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no payment service and never pays unless a test says so.
package com.zh.thirdpay.alipay

import android.content.Context

/**
 * An Alipay payment of [orderInfo]. doPay answers onCancel, unless a test has set [testPayResult].
 */
class Alipay(private val context: Context?, private val orderInfo: String?, private val callback: AlipayResultCallBack) {

    interface AlipayResultCallBack {
        fun onSuccess(result: String)

        fun onDealing()

        fun onError(error_code: Int)

        fun onCancel()
    }

    fun doPay() {
        val result = testPayResult
        if (result != null) callback.onSuccess(result) else callback.onCancel()
    }

    companion object {
        /** Set by a test only: the result string that doPay answers with onSuccess. */
        @JvmStatic
        var testPayResult: String? = null
    }
}
