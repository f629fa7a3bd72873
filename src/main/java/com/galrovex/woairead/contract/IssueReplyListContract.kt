/*
 * Pairs a View and a Presenter: getData takes an id and a page, and the View gets plain AnswerBean
 * lists rather than a wrapper bean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AnswerBean

interface IssueReplyListContract {
    interface View : BaseContract.BaseView {
        fun onReplyList(data: List<AnswerBean>)
        fun onMoreReplyList(data: List<AnswerBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(id: Int, page: Int)
    }
}
