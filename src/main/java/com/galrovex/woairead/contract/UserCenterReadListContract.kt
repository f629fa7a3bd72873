/*
 * Pairs a view and presenter for a paged reading list requested by page, book id and user id; its
 * callback names match UserCenterReadContract's, so one class can't implement both, as the erased
 * signatures clash.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterReadListBean

interface UserCenterReadListContract {
    interface View : BaseContract.BaseView {
        fun onUserCenterReadList(data: ListDataBean<UserCenterReadListBean>)
        fun onMoreUserCenterReadList(data: ListDataBean<UserCenterReadListBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserCenterReadList(page: Int, bookId: Int, userId: Int)
    }
}
