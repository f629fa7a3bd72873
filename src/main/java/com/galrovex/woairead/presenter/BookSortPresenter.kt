package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookSortContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookSortPresenter(view: BookSortContract.View) : BasePresenter<BookSortContract.View>(view), BookSortContract.Presenter<BookSortContract.View> {

    override fun getData() {
        // The body is typed as Any and cast below; a body that is not a ResultDataBean, or data
        // that is not a list, throws inside onSuccess.
        OkGo.post<Any>(Api.BOOK_SORT_LIST).tag(mObject).execute(object : JsonCallback<Any>() {
            override fun onSuccess(response: Response<Any>) {
                mView?.onBookSortData((response.body() as ResultDataBean<*>).data as MutableList<*>)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
