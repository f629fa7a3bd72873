/*
 * Reads and submits book comments: it loads a book's short comment or a long comment by its
 * dynamic id, posts a new comment, and edits an existing one. New and edited comments build their
 * parameters the same way. The title decides whether the short-comment or the long-comment
 * endpoint is used, and the score is doubled before it is sent. An edit differs only in adding
 * dynamic_id and in reporting the server message instead of a data bean.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookAddCommentContract
import com.galrovex.woairead.entity.BookAddCommentBean
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.BookCommentDetailBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookAddCommentPresenter(view: BookAddCommentContract.View) : BasePresenter<BookAddCommentContract.View>(view),
    BookAddCommentContract.Presenter<BookAddCommentContract.View> {

    override fun getShortComment(bookId: Int) {
        OkGo.post<ResultDataBean<BookCommentBean?>>(Api.BOOK_DETAIL_GET_SHORT_COMMENT).params("goods_id", bookId).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<BookCommentBean?>>() {
                override fun onSuccess(response: Response<ResultDataBean<BookCommentBean?>>) {
                    mView?.onCommentData(response.body().data!!)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })

    }

    override fun getLongComment(id: Int) {
        OkGo.post<ResultDataBean<BookCommentDetailBean?>>(Api.BOOK_DETAIL_COMMENT_DETAIL).tag(mObject).params("dynamic_id", id)
            .execute(object : JsonCallback<ResultDataBean<BookCommentDetailBean?>>() {
                override fun onSuccess(response: Response<ResultDataBean<BookCommentDetailBean?>>) {
                    // Unlike getShortComment, a missing data object is ignored here, so onLongData
                    // is not called when the reply has no data.
                    response.body().data?.let { mView?.onLongData(it) }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun option(bookId: Int, score: Int, content: String, title: String) {
        val params = HttpParams()
        params.put("goods_id", bookId)
        // The score is doubled before sending, so a score of 4 is posted as 8.
        params.put("score", score * 2)
        params.put("content", content)
        // isBlank treats a whitespace-only title like an empty one. A title of "  " is therefore
        // left out, and the request goes to the short-comment endpoint.
        if (!title.isBlank()) {
            params.put("title", title)
        }
        // The endpoint uses the same blank-title test as the title parameter. A titled comment
        // therefore always goes to the long-comment endpoint together with its title, and an
        // untitled one always goes to the short-comment endpoint.
        OkGo.post<ResultDataBean<BookAddCommentBean?>>(if (title.isBlank()) Api.BOOK_DETAIL_SHORT_COMMENT_OPTION else Api.BOOK_DETAIL_COMMENT_OPTION).params(params).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<BookAddCommentBean?>>() {
                override fun onSuccess(response: Response<ResultDataBean<BookAddCommentBean?>>) {
                    mView?.onCommentSuccess(response.body().data!!)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun edit(bookId: Int, score: Int, content: String, title: String, commentId: Int) {
        val params = HttpParams()
        params.put("goods_id", bookId)
        params.put("score", score * 2)
        params.put("content", content)
        // dynamic_id names the comment being edited. It is the only parameter that sets an edit
        // apart from a new comment sent to the same endpoints.
        params.put("dynamic_id", commentId)
        if (!title.isBlank()) {
            params.put("title", title)
        }
        OkGo.post<ResultDataBean<Any?>>(if (title.isBlank()) Api.BOOK_DETAIL_SHORT_COMMENT_OPTION else Api.BOOK_DETAIL_COMMENT_OPTION).params(params).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any?>>() {
                override fun onSuccess(response: Response<ResultDataBean<Any?>>) {
                    // Only the response message is forwarded, because the reply's data is read as
                    // an untyped object.
                    mView?.onEditSuccess(response.body().msg)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

}
