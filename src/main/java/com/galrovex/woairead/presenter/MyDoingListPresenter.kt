/*
 * Loads paged lists of activities for a user and sends them to the view, choosing between two
 * endpoints by a type flag. An optional user id narrows the request. The first page is handed to
 * the view separately from later pages, so the view can reset its list or append to it.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MyDoingListContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MyDoingListPresenter(view: MyDoingListContract.View) : BasePresenter<MyDoingListContract.View>(view), MyDoingListContract.Presenter<MyDoingListContract.View> {
    override fun getData(type: Int, page: Int, userId: Int) {
        // A type of 0 selects MY_INITIATE_DOING, and any other value selects MY_PARTAKE_DOING.
        OkGo.post<ResultDataBean<ListDataBean<DoingBean>>>(if (type == 0) Api.MY_INITIATE_DOING else Api.MY_PARTAKE_DOING)
            .tag(mObject)
            .params(HttpParams("page", page.toString()).apply { if (userId > 0) put("uid", userId) })
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<DoingBean>>>() {
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DoingBean>>>) {
                    // Only page 1 replaces the list through onMyDoingList, and every other page
                    // goes to onMoreMyDoingList.
                    if (page == 1) mView?.onMyDoingList(response.body().data)
                    else mView?.onMoreMyDoingList(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
