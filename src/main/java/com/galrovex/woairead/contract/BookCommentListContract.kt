/*
 * Declares a paged comment list for a book, sorted by an order string. Its two view callbacks
 * share one ListDataBean type.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 评论列表
 */
interface BookCommentListContract {

    interface View : BaseContract.BaseView {
        fun onBookCommentList(data: ListDataBean<BookCommentBean>)
        fun onMoreBookCommentList(data: ListDataBean<BookCommentBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * All four arguments are required; type and order are free strings with no defaults.
         */
        fun getBookCommentList(id: Int, type: String, page : Int,order: String)
    }
}
