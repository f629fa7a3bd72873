/*
 * Pairs a View and a Presenter: register takes all its fields as okgo HttpParams, and
 * onRegisterSuccess takes a String.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract

interface RegisterContract {

    interface View : BaseContract.BaseView {
        fun onRegisterSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun register(params: HttpParams)
    }
}
