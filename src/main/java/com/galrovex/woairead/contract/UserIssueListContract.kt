/*
 * Pairs a view and presenter for a paged list of IssueFollowBean.Data: getData takes a type code,
 * a page and an id, and is answered through two same-typed view callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ListDataBean

interface UserIssueListContract {
    interface View : BaseContract.BaseView {
        fun onIssueList(data: ListDataBean<IssueFollowBean.Data>)
        fun onMoreIssueList(data: ListDataBean<IssueFollowBean.Data>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(type: Int, page: Int, id: Int)
    }
}
