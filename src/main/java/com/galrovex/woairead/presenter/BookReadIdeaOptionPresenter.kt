/*
 * Sends four kinds of actions on read ideas and their replies, each as a single POST whose server
 * message goes to the view. Like and comment receive a list position and hand it back untouched,
 * so the view knows which row to update. Replay and delete return only the message. All four
 * report failures through showApiError, and none of them keeps local state or retries.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookReadIdeaOptionContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookReadIdeaOptionPresenter(view: BookReadIdeaOptionContract.View) : BasePresenter<BookReadIdeaOptionContract.View>(view), BookReadIdeaOptionContract.Presenter<BookReadIdeaOptionContract.View> {


    override fun like(id: Int, position: Int) {
        // Only the reflection id is sent. The view gets the server's msg, not an updated like
        // count.
        OkGo.post<ResultDataBean<Any>>(Api.BOOK_DETAIL_READ_IDEA_LIKE).params("reflection_id", id).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {
            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                mView?.onLikeSuccess(response.body().msg, position)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }

    override fun comment(id: Int, content: String, position: Int) {
        // The content is posted exactly as given; this method does not check it for empty text.
        OkGo.post<ResultDataBean<Any>>(Api.BOOK_DETAIL_READ_IDEA_COMMENT).params("reflection_id", id).params("content", content).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {
            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                mView?.onCommentSuccess(response.body().msg, position)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }

    override fun replay(params: HttpParams) {
        // The caller builds every field in HttpParams, so this method adds only the mObject tag.
        OkGo.post<ResultDataBean<Any>>(Api.DYNAMIC_COMMENT_REPLAY).params(params).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {
            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                mView?.onReplaySuccess(response.body().msg)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }

    override fun delete(commentId: Int, replayId: Int) {
        // commentId is sent as dynamic_id and replayId as id, so the order of the two Int
        // arguments matters.
        OkGo.post<ResultDataBean<Any>>(Api.DYNAMIC_COMMENT_REPLAY_DELETE).params("dynamic_id", commentId).params("id", replayId).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {
            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                mView?.onDeleteSuccess(response.body().msg)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
