/*
 * Declares a generic request pair: a caller sends any URL with OkGo HttpParams, and a String reply
 * comes back together with an Int type.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract

/**
 * 通用契约
 */
interface CommonContract {

    interface View : BaseContract.BaseView {
        fun onOptionSuccess(data: String, type: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * type is -1 unless given, and the same type parameter appears in onOptionSuccess, so one
         * View can tell several calls apart.
         */
        fun option(url: String, params: HttpParams, type: Int = -1)
    }

}
