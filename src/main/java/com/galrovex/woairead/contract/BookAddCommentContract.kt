/*
 * Declares the comment screen for one book. getShortComment loads a BookCommentBean,
 * getLongComment loads a BookCommentDetailBean, option posts a new comment, and edit changes an
 * existing one. Each call has its own view callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookAddCommentBean
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.BookCommentDetailBean

/**
 * 评论首页
 */
interface BookAddCommentContract {

    interface View : BaseContract.BaseView {
        fun onCommentData(data: BookCommentBean)
        fun onCommentSuccess(data: BookAddCommentBean)
        fun onLongData(data: BookCommentDetailBean)
        fun onEditSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getShortComment(bookId: Int)
        /**
         * The title defaults to an empty string, so a comment can be posted with only a score and
         * content.
         */
        fun option(bookId: Int, score: Int, content: String, title : String = "")
        fun getLongComment(id: Int)
        /**
         * The commentId defaults to 0 when callers leave it out.
         */
        fun edit(bookId: Int, score: Int, content: String, title: String = "", commentId: Int = 0)
    }
}
