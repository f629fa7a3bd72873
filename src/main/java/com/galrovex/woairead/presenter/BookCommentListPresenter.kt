/*
 * Fetches one page of comments for a book by posting the book id, a type string, a sort order and
 * a page number to the comment-list endpoint, then hands the parsed list to the view. Failures go
 * to showApiError, and successes are routed by page number to either the first-page callback or
 * the more-pages callback.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookCommentListContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookCommentListPresenter(view: BookCommentListContract.View) :
    BasePresenter<BookCommentListContract.View>(view),
    BookCommentListContract.Presenter<BookCommentListContract.View> {

    override fun getBookCommentList(id: Int, type: String, page: Int, order: String) {
        // The request is tagged with mObject, which lets OkGo cancel it along with other requests
        // under that tag. Every view call uses ?. so the callback does nothing if mView is null
        // when the response arrives.
        OkGo.post<ResultDataBean<ListDataBean<BookCommentBean>>>(Api.BOOK_COMMENT_LIST)
            .params("goods_id", id)
            .params("type", type)
            .params("order", order)
            .params("page", page)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<BookCommentBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookCommentBean>>>) {
                    // Only page 1 counts as a first load. Page 2, and also 0 or any negative
                    // value, goes to onMoreBookCommentList.
                    if (page == 1) {
                        mView?.onBookCommentList(response.body().data)
                    } else {
                        mView?.onMoreBookCommentList(response.body().data)
                    }
                }
            })
    }
}
