/*
 * Declares the like, comment, reply and delete actions on reading notes, each answered by its own
 * string-carrying callback.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract

/**
 * 读后感评论
 */
interface BookReadIdeaOptionContract {

    interface View : BaseContract.BaseView {
        fun onLikeSuccess(data : String,position: Int)
        fun onCommentSuccess(data : String,position: Int)
        fun onReplaySuccess(data : String)
        fun onDeleteSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * Unlike the book-comment like action, this takes only the item id and position, with no
         * user id.
         */
        fun like(id : Int,position: Int)
        fun comment(id : Int,content : String,position: Int)
        fun replay(params : HttpParams)
        fun delete(commentId: Int, replayId: Int)
    }
}
