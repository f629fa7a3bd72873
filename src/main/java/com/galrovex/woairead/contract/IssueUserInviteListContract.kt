/*
 * Pairs a View and a Presenter: getData takes a String id, a name and a page, and results come
 * back as ListDataBean of IssueUserPlazaBean through two callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.entity.ListDataBean

interface IssueUserInviteListContract {

    interface View : BaseContract.BaseView {
        fun onUserList(data: ListDataBean<IssueUserPlazaBean>)
        fun onMoreUserList(data: ListDataBean<IssueUserPlazaBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(id: String, name: String, page: Int)
    }
}
