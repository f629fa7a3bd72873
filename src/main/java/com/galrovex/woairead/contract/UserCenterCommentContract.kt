/*
 * Pairs a view and presenter for a paged comment list: the request takes a page, a day string and
 * an id, and answers arrive through two view callbacks that share one list type.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterCommentBean

interface UserCenterCommentContract {
    interface View : BaseContract.BaseView {
        fun onUserCenterCommentList(data: ListDataBean<UserCenterCommentBean>)
        fun onMoreUserCenterCommentList(data: ListDataBean<UserCenterCommentBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserCenterComment(page: Int, day: String, id: Int)
    }
}
