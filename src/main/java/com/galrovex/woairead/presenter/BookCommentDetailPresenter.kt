/*
 * Drives a comment detail screen: it loads the comment and its paged replies, deletes an item, and
 * marks a comment useful. Each action is a single POST keyed by the comment's dynamic_id, and the
 * outcome reaches the view through that action's own callback or through showApiError. Values the
 * view needs to match a result to its request, such as a list position or the useful type, are
 * kept from the call and passed to the callback along with the server message.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookCommentDetailContract
import com.galrovex.woairead.entity.BookCommentDetailBean
import com.galrovex.woairead.entity.BookCommentReplyBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookCommentDetailPresenter(view: BookCommentDetailContract.View) : BasePresenter<BookCommentDetailContract.View>(view),
    BookCommentDetailContract.Presenter<BookCommentDetailContract.View> {

    /**
     * Deletes the item identified by id under the comment commentId. position is never sent to the
     * server; it is only handed back to onDeleteSuccess so the view knows which entry the result
     * belongs to.
     */
    override fun delete(commentId: Int, id: Int, position: Int) {
        OkGo.post<ResultDataBean<Any?>>(Api.BOOK_DETAIL_COMMENT_DELETE).tag(mObject).params("dynamic_id", commentId).params("id", id)
            .execute(object : JsonCallback<ResultDataBean<Any?>>() {
                override fun onSuccess(response: Response<ResultDataBean<Any?>>) {
                    mView?.onDeleteSuccess(response.body().msg, position)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun useful(id: Int, type: String, uId: Int) {
        // type is sent as given and echoed to onUsefulSuccess together with the server message.
        // uId is posted under the name buid.
        OkGo.post<ResultDataBean<Any?>>(Api.BOOK_DETAIL_COMMENT_USEFUL).tag(mObject).params("dynamic_id", id).params("type", type).params("buid", uId)
            .execute(object : JsonCallback<ResultDataBean<Any?>>() {
                override fun onSuccess(response: Response<ResultDataBean<Any?>>) {
                    mView?.onUsefulSuccess(response.body().msg, type)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun getData(id: Int) {
        OkGo.post<ResultDataBean<BookCommentDetailBean?>>(Api.BOOK_DETAIL_COMMENT_DETAIL).tag(mObject).params("dynamic_id", id)
            .execute(object : JsonCallback<ResultDataBean<BookCommentDetailBean?>>() {
                override fun onSuccess(response: Response<ResultDataBean<BookCommentDetailBean?>>) {
                    // When the reply has no data object, onBookCommentDetailData is not called,
                    // and the view receives no callback for this request.
                    response.body().data?.let { mView?.onBookCommentDetailData(it) }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun getReplyData(id: Int, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<BookCommentReplyBean>>>(Api.BOOK_DETAIL_COMMENT_REPLY_LIST).tag(mObject).params("dynamic_id", id).params("page", page)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<BookCommentReplyBean>>>() {
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookCommentReplyBean>>>) {
                    // Page 1 delivers replies through onReplyData, and any later page, such as
                    // page 3, goes through onMoreReplyData. This is the same paging rule used by
                    // the other list loaders in these presenters.
                    if (page == 1) {
                        mView?.onReplyData(response.body().data)
                    } else {
                        mView?.onMoreReplyData(response.body().data)
                    }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

}
