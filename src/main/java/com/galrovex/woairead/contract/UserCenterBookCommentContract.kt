/*
 * Pairs a View and a Presenter: getUserCenterBookComment takes a page and then an Int id, the
 * reverse of getData(id, page) in the issue reply contracts, with results as ListDataBean of
 * UserCenterBookCommentBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterBookCommentBean

interface UserCenterBookCommentContract {

    interface View : BaseContract.BaseView {
        fun onUserCenterBookCommentList(data: ListDataBean<UserCenterBookCommentBean>)
        fun onMoreUserCenterBookCommentList(data: ListDataBean<UserCenterBookCommentBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserCenterBookComment(page: Int, id: Int)
    }
}
