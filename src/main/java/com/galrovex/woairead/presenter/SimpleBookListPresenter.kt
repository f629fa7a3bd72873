/*
 * Loads one page of a book list from whichever endpoint the caller passes in, so one presenter can
 * serve several list screens. Parameters are built locally and posted through OkGo tagged with
 * mObject. The page number then decides which view callback receives the result.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.SimpleBookListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class SimpleBookListPresenter(view: SimpleBookListContract.View) :
    BasePresenter<SimpleBookListContract.View>(view),
    SimpleBookListContract.Presenter<SimpleBookListContract.View> {

    override fun getData(api: String, status: Int, page: Int, keyword: String) {
        val params = HttpParams()
        params.put("page", page)
        params.put("type", status)
        // An empty keyword leaves title out entirely, so the server is never sent a blank title
        // filter.
        if (keyword.isNotEmpty()) {
            params.put("title", keyword)
        }
        OkGo.post<ResultDataBean<ListDataBean<SimpleBookBean>>>(api)
            .params(params)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<SimpleBookBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<SimpleBookBean>>>) {
                    // Page 1 goes to onBookList; any other value, such as 2 or even 0, goes to
                    // onMoreBookList.
                    if (page == 1) {
                        mView?.onBookList(response.body().data)
                    } else {
                        mView?.onMoreBookList(response.body().data)
                    }
                }
            })
    }

}
