/*
 * Loads one page of a book's read-idea list with a POST and passes the result to the view. The
 * page number picks the view callback: page 1 goes to onBookList and every other page goes to
 * onMoreBookList, so callers must start at 1 to fill a fresh list.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookReadIdeaListContract
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookReadIdeaListPresenter(view: BookReadIdeaListContract.View) : BasePresenter<BookReadIdeaListContract.View>(view), BookReadIdeaListContract.Presenter<BookReadIdeaListContract.View> {

    override fun getData(id: Int, page: Int) {
        // The book id is sent as goods_id. The request is tagged with mObject so OkGo can cancel
        // it by that tag.
        OkGo.post<ResultDataBean<ListDataBean<BookReadIdeaBean>>>(Api.BOOK_DETAIL_READ_IDEA_LIST).params("goods_id", id).params("page", page).tag(mObject).execute(object : JsonCallback<ResultDataBean<ListDataBean<BookReadIdeaBean>>>() {

            override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookReadIdeaBean>>>) {
                if (page == 1) {
                    mView?.onBookList(response.body().data)
                } else {
                    mView?.onMoreBookList(response.body().data)
                }
            }

            override fun onError(e: ApiException) {
                // Errors from any page share this path, and the safe call drops the result once
                // mView is null.
                mView?.showApiError(e)
            }
        })
    }
}
