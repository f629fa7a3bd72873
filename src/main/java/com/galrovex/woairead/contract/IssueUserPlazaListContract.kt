/*
 * Has the same View shape as the invite list, with both callbacks taking ListDataBean of
 * IssueUserPlazaBean, but here getData takes an Int id and a page and no name.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.entity.ListDataBean

interface IssueUserPlazaListContract {

    interface View : BaseContract.BaseView {
        fun onUserList(data: ListDataBean<IssueUserPlazaBean>)
        fun onMoreUserList(data: ListDataBean<IssueUserPlazaBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        open fun getData(id: Int, page: Int)
    }
}
