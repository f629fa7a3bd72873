/*
 * Loads the user's book-store orders one page at a time from Api.MY_BOOK_STORE_ORDER. The
 * requested page number decides whether the view replaces its list or appends to it, and errors go
 * to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookStoreOrderContract
import com.galrovex.woairead.entity.BookStoreOrderBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookStoreOrderPresenter(view: BookStoreOrderContract.View) : BasePresenter<BookStoreOrderContract.View>(view), BookStoreOrderContract.Presenter<BookStoreOrderContract.View> {


    override fun getStoreOrder(page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<BookStoreOrderBean>>>(Api.MY_BOOK_STORE_ORDER).tag(mObject).params("page", page).execute(object : JsonCallback<ResultDataBean<ListDataBean<BookStoreOrderBean>>>() {
            override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookStoreOrderBean>>>) {
                // Page 1 replaces the list through onStoreOrder. Page 2 and later pages append
                // through onMoreStoreOrder, so a refresh must request page 1 again.
                if (page == 1) {
                    mView?.onStoreOrder(response.body().data)
                } else {
                    mView?.onMoreStoreOrder(response.body().data)
                }
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
