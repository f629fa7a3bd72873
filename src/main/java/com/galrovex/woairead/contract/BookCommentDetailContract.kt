/*
 * Declares a single comment's detail screen: the comment itself, its paged replies through a
 * first-page and a further-page callback, marking it useful, and deleting a reply.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookCommentDetailBean
import com.galrovex.woairead.entity.BookCommentReplyBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 用户评论详情
 */
interface BookCommentDetailContract {

    interface View : BaseContract.BaseView {
        fun onBookCommentDetailData(data: BookCommentDetailBean)
        fun onUsefulSuccess(data: String, type: String)
        fun onReplyData(data: ListDataBean<BookCommentReplyBean>)
        fun onMoreReplyData(data: ListDataBean<BookCommentReplyBean>)
        fun onDeleteSuccess(data: String, position: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(id: Int)
        /**
         * The type string also appears on onUsefulSuccess, so the view receives the same value it
         * passed.
         */
        fun useful(id: Int, type: String, uId: Int)
        fun getReplyData(id: Int, page: Int)
        /**
         * The position has a matching parameter on onDeleteSuccess, which lets the view remove the
         * right row.
         */
        fun delete(commentId: Int, id: Int, position: Int)
    }
}
