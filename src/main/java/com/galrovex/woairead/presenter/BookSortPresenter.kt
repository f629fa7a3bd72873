/*
 * Fetches the book category list with one POST that carries no parameters. It passes the list
 * unchanged to onBookSortData, or the error to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookSortContract
import com.galrovex.woairead.entity.BookSortBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookSortPresenter(view: BookSortContract.View) : BasePresenter<BookSortContract.View>(view), BookSortContract.Presenter<BookSortContract.View> {

    override fun getData() {
        OkGo.post<ResultDataBean<List<BookSortBean>>>(Api.BOOK_SORT_LIST).tag(mObject).execute(object : JsonCallback<ResultDataBean<List<BookSortBean>>>() {
            override fun onSuccess(response: Response<ResultDataBean<List<BookSortBean>>>) {
                // The whole list comes back in a single reply with no paging. Nothing is delivered
                // if mView is null.
                mView?.onBookSortData(response.body().data)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
