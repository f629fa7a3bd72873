/*
 * Loads a book's detail by posting its goods_id, and separately fetches a MessageNumBean from the
 * book-switch endpoint. The two requests are independent; each reports to its own view callback
 * and both send failures to showApiError. The switch request is cached under a fixed key, so the
 * view may hear from it twice per call.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookDetailContract
import com.galrovex.woairead.entity.BookDetailBean
import com.galrovex.woairead.entity.MessageNumBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookDetailPresenter(view: BookDetailContract.View) : BasePresenter<BookDetailContract.View>(view),
    BookDetailContract.Presenter<BookDetailContract.View> {

    override fun getData(id: Int) {
        OkGo.post<ResultDataBean<BookDetailBean>>(Api.BOOK_DETAIL)
            .tag(mObject)
            .params("goods_id", id)
            .execute(object : JsonCallback<ResultDataBean<BookDetailBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<BookDetailBean>>) {
                    mView?.onBookDetailData(response.body().data)
                }
            })
    }

    override fun bookSwitch() {
        OkGo.post<ResultDataBean<MessageNumBean>>(Api.BOOK_SWITCH)
            .tag(mObject)
            .cacheKey(Api.BOOK_SWITCH)
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .execute(object : JsonCallback<ResultDataBean<MessageNumBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<MessageNumBean>>) {
                    mView?.onBookSwitch(response.body().data)
                }

                override fun onCacheSuccess(response: Response<ResultDataBean<MessageNumBean>>?) {
                    super.onCacheSuccess(response)
                    // If the cached response, its body or its data is null, the view still gets
                    // MessageNumBean(0, 0, 0) rather than null.
                    mView?.onBookSwitch(response?.body()?.data ?: MessageNumBean(0, 0, 0))
                }
            })
    }
}
