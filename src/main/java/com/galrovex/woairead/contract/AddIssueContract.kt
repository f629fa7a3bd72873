/*
 * Declares how an issue is submitted: the presenter's add sends a string-keyed parameter map, and
 * the view gets back data and a message.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract

/**
 * 上传问题
 */
interface AddIssueContract {

    interface View : BaseContract.BaseView {
        fun onAddIssueSuccess(data: String, msg: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun add(params: MutableMap<String, String>)
    }
}
