/*
 * Pairs a View and a Presenter: getData takes an id and a page, and CommentListBean results reach
 * the View through onCommentList or onMoreCommentList.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.CommentListBean

interface IssueReplyCommentListContract {
    interface View: BaseContract.BaseView{
        fun onCommentList(data: CommentListBean)
        fun onMoreCommentList(data: CommentListBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getData(id: Int, page: Int)
    }
}
