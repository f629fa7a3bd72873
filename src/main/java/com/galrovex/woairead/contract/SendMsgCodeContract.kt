/*
 * Pairs a View and a Presenter: sendCode takes a phone string and an Int type, and onSendSuccess
 * takes a String.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract

interface SendMsgCodeContract {
    interface View : BaseContract.BaseView {
        fun onSendSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun sendCode(phone: String, type: Int)
    }
}
