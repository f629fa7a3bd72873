/*
 * Pairs a View and a Presenter: publish sends okgo HttpParams, and onPublishSuccess takes both a
 * data string and a message string.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract

interface PublishDoingContract {
    interface View: BaseContract.BaseView{
        fun onPublishSuccess(data: String, msg: String)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun publish(params: HttpParams)
    }
}
