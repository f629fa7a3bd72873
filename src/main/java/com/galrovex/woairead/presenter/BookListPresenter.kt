/*
 * Requests one page of the book list for a category, sending type as tid together with page, and
 * passes the parsed list to the view. Page 1 results go to onBookList, every other page goes to
 * onMoreBookList, and errors go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookListContract
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookListPresenter(view: BookListContract.View) :
    BasePresenter<BookListContract.View>(view), BookListContract.Presenter<BookListContract.View> {

    override fun getBookList(type: Int, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<CollBookBean>>>(Api.BOOK_LIST)
            .params("tid", type)
            .params("page", page)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<CollBookBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<CollBookBean>>>) {
                    // For example, page 3 goes to onMoreBookList, and page 0 would also take that
                    // branch.
                    if (page == 1) {
                        mView?.onBookList(response.body().data)
                    } else {
                        mView?.onMoreBookList(response.body().data)
                    }
                }
            })
    }
}
