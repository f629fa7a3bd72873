/*
 * Pairs a view and presenter for a paged reading list requested by page and id, answered through
 * two view callbacks that both carry UserCenterReadBean lists.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterReadBean

interface UserCenterReadContract {
    interface View : BaseContract.BaseView {
        fun onUserCenterReadList(data: ListDataBean<UserCenterReadBean>)
        fun onMoreUserCenterReadList(data: ListDataBean<UserCenterReadBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserCenterReadList(page: Int, id: Int)
    }
}
