/*
 * Pairs a View and a Presenter: getTextData takes an api string, and onTextData receives a plain
 * String.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract

interface TextContract {
    interface View: BaseContract.BaseView{
        fun onTextData(data:String)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getTextData(api: String)
    }
}
