/*
 * Fetches one page of comments from the MY_BOOK_COMMENT endpoint, posting only goods_id and page.
 * It uses the same callback names and page-1 split as the general comment list, but sends no type
 * or order.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookMyCommentContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookMyCommentPresenter(view: BookMyCommentContract.View) : BasePresenter<BookMyCommentContract.View>(view),
    BookMyCommentContract.Presenter<BookMyCommentContract.View> {

    override fun getBookCommentList(id: Int, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<BookCommentBean>>>(Api.MY_BOOK_COMMENT)
            .params("goods_id", id)
            .params("page", page)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<BookCommentBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookCommentBean>>>) {
                    // Page 1 goes to onBookCommentList, and any other page, such as 2, goes to
                    // onMoreBookCommentList, so the view can tell a first load from a follow-on
                    // page.
                    if (page == 1) {
                        mView?.onBookCommentList(response.body().data)
                    } else {
                        mView?.onMoreBookCommentList(response.body().data)
                    }
                }
            })
    }
}
