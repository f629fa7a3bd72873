/*
 * Declares a paged issue-title search. getTitleList takes a title and a page number, and the view
 * receives results through two callbacks that take the same ListDataBean of IssueDetailBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueDetailBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 问题标题列表
 */
interface AddIssueTitleListContract {

    interface View : BaseContract.BaseView {
        fun onAddIssueTitleList(data: ListDataBean<IssueDetailBean>)
        fun onMoreAddIssueTitleList(data: ListDataBean<IssueDetailBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getTitleList(title: String, page: Int)
    }
}
