/*
 * Turns the book-store home reply into one flat list of section headers and books, and sends it to
 * the view together with the slide data. Failures go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookStoreHomeContract
import com.galrovex.woairead.entity.BookStoreHomeBean
import com.galrovex.woairead.entity.BookStoreHomeSectionBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookStoreHomePresenter(view: BookStoreHomeContract.View) : BasePresenter<BookStoreHomeContract.View>(view), BookStoreHomeContract.Presenter<BookStoreHomeContract.View> {
    override fun getData() {
        OkGo.post<ResultDataBean<BookStoreHomeBean>>(Api.BOOK_STORE_HOME).tag(mObject).execute(object : JsonCallback<ResultDataBean<BookStoreHomeBean>>() {
            override fun onSuccess(response: Response<ResultDataBean<BookStoreHomeBean>>) {
                val bookStoreHomeBean = response.body().data
                // Each section adds a header entry built from its name and tid, then one entry per
                // book. For example, two sections with 3 and 2 books give 2 headers + 5 books = 7
                // entries, and each header comes before its own books.
                val list: MutableList<BookStoreHomeSectionBean> = arrayListOf()
                for (datum in bookStoreHomeBean.data) {
                    list.add(BookStoreHomeSectionBean(true, datum.name, datum.tid))
                    for (collBook in datum.books) {
                        list.add(BookStoreHomeSectionBean(collBook))
                    }
                }
                // The slide data is passed on as received, next to the flattened list.
                mView?.onBookStoreData(list, bookStoreHomeBean.slide)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }

}
