/*
 * Sends the actions a user can take on a book-detail comment: liking it, commenting on it, posting
 * a reply and deleting a reply. Each method fires one independent POST tagged with mObject and
 * reports back through the view, so calls can overlap and their results may arrive in any order.
 * Like and comment carry a list position through to their success callbacks so the view can tell
 * which row a result belongs to. Reply and delete report only the server's message text.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookDetailCommentOptionContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookDetailCommentOptionPresenter(view: BookDetailCommentOptionContract.View) :
    BasePresenter<BookDetailCommentOptionContract.View>(view),
    BookDetailCommentOptionContract.Presenter<BookDetailCommentOptionContract.View> {
    /**
     * Posts the comment id as dynamic_id and the user id as buid. Position is not sent; it only
     * travels through the closure to the success callback.
     */
    override fun like(commentId: Int, userId: Int, position: Int) {
        OkGo.post<ResultDataBean<Number>>(Api.BOOK_DETAIL_COMMENT_LIKE)
            .params("dynamic_id", commentId)
            .params("buid", userId)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Number>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Number>>) {
                    // The Number in data is turned into a String with toString, so its exact text
                    // depends on which Number subtype the JSON parser produced.
                    mView?.onLikeSuccess(response.body().data.toString(), position)
                }
            })
    }

    /**
     * Sends the same fields as like plus the content text, but to the reply endpoint for
     * book-detail comments.
     */
    override fun comment(commentId: Int, userId: Int, content: String, position: Int) {
        OkGo.post<ResultDataBean<Number>>(Api.BOOK_DETAIL_COMMENT_REPLY)
            .params("dynamic_id", commentId)
            .params("buid", userId)
            .params("content", content)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Number>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Number>>) {
                    mView?.onCommentSuccess(response.body().data.toString(), position)
                }
            })
    }

    /**
     * The caller builds all form fields in HttpParams and they are posted as given, so this method
     * adds no ids of its own and checks none.
     */
    override fun replay(params: HttpParams) {
        OkGo.post<ResultDataBean<Any>>(Api.DYNAMIC_COMMENT_REPLAY)
            .params(params)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    // Only msg from the result is passed on; data is typed Any and ignored.
                    mView?.onReplaySuccess(response.body().msg)
                }
            })
    }

    /**
     * dynamic_id names the parent comment and id names the reply to remove. Only msg reaches the
     * view on success.
     */
    override fun delete(commentId: Int, replayId: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.DYNAMIC_COMMENT_REPLAY_DELETE)
            .params("dynamic_id", commentId)
            .params("id", replayId)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onDeleteSuccess(response.body().msg)
                }
            })
    }
}
