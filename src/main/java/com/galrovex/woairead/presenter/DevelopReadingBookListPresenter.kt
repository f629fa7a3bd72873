/*
 * Requests one page of book entries for a given id from the develop-reading book list endpoint and
 * hands the parsed data to the view. The page number picks which view callback receives it, so a
 * first load and a load-more reach the view separately. Failures go to showApiError instead of
 * either list callback.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DevelopReadingBookListContract
import com.galrovex.woairead.entity.DevelopReadingBookBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DevelopReadingBookListPresenter(view: DevelopReadingBookListContract.View) :
        BasePresenter<DevelopReadingBookListContract.View>(view),
        DevelopReadingBookListContract.Presenter<DevelopReadingBookListContract.View> {
    /**
     * page is sent as-is and only the value 1 counts as a first load, so page 2, or even 0, is
     * delivered through onMoreDevelopReadingBookList.
     */
    override fun getBookList(id: String, page: Int) {
        OkGo.post<ResultDataBean<DevelopReadingBookBean>>(Api.DEVELOP_READING_BOOK_LIST)
                .tag(mObject)
                .params("id", id)
                .params("page", page)
                .execute(object : JsonCallback<ResultDataBean<DevelopReadingBookBean>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<DevelopReadingBookBean>>) {
                        if (page == 1) {
                            mView?.onDevelopReadingBookList(response.body().data)
                        } else {
                            mView?.onMoreDevelopReadingBookList(response.body().data)
                        }
                    }
                })
    }
}
