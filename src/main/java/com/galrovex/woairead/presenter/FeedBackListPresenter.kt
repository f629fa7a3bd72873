/*
 * Fetches one page of feedback filtered by status and region and passes it to the view, replacing
 * the list on page 1 and appending on later pages. The reply is parsed as
 * ResultDataBean<FeedbackBean>, one bean per page, rather than the ListDataBean used by the other
 * list presenters.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.FeedbackListContract
import com.galrovex.woairead.entity.FeedbackBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class FeedBackListPresenter(view: FeedbackListContract.View) :
    BasePresenter<FeedbackListContract.View>(view),
    FeedbackListContract.Presenter<FeedbackListContract.View> {
    override fun getFeedbackData(type: Int, page: Int, status: String, province: String, city: String, area: String) {
        // The status string selects the endpoint ("0" for FEED_BACK_LIST, anything else for
        // FEED_BACK_LIST_ADMIN), while the Int type is the value sent under the "status" key;
        // province, city and area are sent as given.
        OkGo.post<ResultDataBean<FeedbackBean>>(
            if (status == "0") Api.FEED_BACK_LIST
            else Api.FEED_BACK_LIST_ADMIN
        )
            .tag(mObject)
            .params("status", type)
            .params("page", page)
            .params("province", province)
            .params("city", city)
            .params("area", area)
            .execute(object : JsonCallback<ResultDataBean<FeedbackBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
                override fun onSuccess(response: Response<ResultDataBean<FeedbackBean>>) {
                    if (page == 1) {
                        mView?.onFeedbackList(response.body().data)
                    } else {
                        mView?.onMoreFeedbackList(response.body().data)
                    }
                }
            })
    }
}
