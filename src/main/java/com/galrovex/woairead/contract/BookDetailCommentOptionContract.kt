/*
 * Declares the actions on a comment: like, comment, reply and delete, each with its own success
 * callback that carries a string.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract

/**
 * 评论操作
 */
interface BookDetailCommentOptionContract {

    interface View : BaseContract.BaseView {
        fun onLikeSuccess(data: String, position: Int)
        fun onCommentSuccess(data: String, position: Int)
        fun onReplaySuccess(data: String)
        fun onDeleteSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * Like and comment take a position that reappears on their callbacks; reply and delete do
         * not.
         */
        fun like(commentId: Int, userId: Int, position: Int)
        fun comment(commentId: Int, userId: Int, content: String, position: Int)
        /**
         * The reply fields come as a prebuilt HttpParams bundle rather than as typed arguments.
         */
        fun replay(params: HttpParams)
        fun delete(commentId: Int, replayId: Int)
    }
}
