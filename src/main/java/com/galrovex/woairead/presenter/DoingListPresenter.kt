/*
 * Fetches one page of the activity list for a given hcode and passes it to the view, splitting
 * first and later pages like the other list presenters here. The POST is tagged with mObject and
 * parsed through JsonCallback, and failures go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingListContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingListPresenter(view: DoingListContract.View) :
    BasePresenter<DoingListContract.View>(view), DoingListContract.Presenter<DoingListContract.View> {
    override fun getData(code: String, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<DoingBean>>>(Api.DOING_LIST)
            .tag(mObject)
            .params("hcode", code)
            .params("page", page)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<DoingBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DoingBean>>>) {
                    // Only page 1 counts as a fresh load; any other page value, including 0 or a
                    // negative one, goes to onMoreDoingList.
                    if (page == 1) {
                        mView?.onDoingList(response.body().data)
                    } else {
                        mView?.onMoreDoingList(response.body().data)
                    }
                }
            })
    }
}
