/*
 * Declares the user's own comment list, paged by an id and a page number, with two callbacks that
 * share the BookCommentBean list type.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 我的评论列表
 */
interface BookMyCommentContract {

    interface View : BaseContract.BaseView {
        fun onBookCommentList(data: ListDataBean<BookCommentBean>)
        fun onMoreBookCommentList(data: ListDataBean<BookCommentBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getBookCommentList(id: Int, page : Int)
    }
}
