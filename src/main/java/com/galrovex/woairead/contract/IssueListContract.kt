/*
 * Pairs a View and a Presenter: getData takes an api string, a keyword and a page, and results
 * arrive as IssueFollowBean through two View callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueFollowBean

interface IssueListContract {

    interface View : BaseContract.BaseView {
        fun onIssueFollowList(data: IssueFollowBean)
        fun onMoreIssueFollowList(data: IssueFollowBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(api: String, keyword: String, page: Int)
    }
}
