/*
 * Shows and replies to one feedback thread, picking each request's endpoint by a type string so
 * the same screen serves both the user side and the admin side. Both methods POST the id through
 * OkGo tagged with mObject. The detail goes to onFeedbackDetail, and a reply's server message goes
 * to onAddFeedbackSuccess.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.FeedbackDetailContract
import com.galrovex.woairead.entity.FeedbackDetailBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class FeedBackDetailPresenter(view: FeedbackDetailContract.View) :
    BasePresenter<FeedbackDetailContract.View>(view),
    FeedbackDetailContract.Presenter<FeedbackDetailContract.View> {
    override fun getFeedbackDetail(type: String, id: Int) {
        // type "0" picks FEED_BACK_DETAIL; any other string, for example "1", picks
        // FEED_BACK_DETAIL_ADMIN.
        OkGo.post<ResultDataBean<FeedbackDetailBean>>(
            if (type == "0") Api.FEED_BACK_DETAIL
            else Api.FEED_BACK_DETAIL_ADMIN
        )
            .tag(mObject)
            .params("id", id)
            .execute(object : JsonCallback<ResultDataBean<FeedbackDetailBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<FeedbackDetailBean>>) {
                    mView?.onFeedbackDetail(response.body().data)
                }
            })
    }

    override fun add(id: Int, content: String, type: String) {
        // Same rule as the detail request: "0" posts to ADD_FEED_BACK_COMMENT and anything else to
        // FEED_BACK_DETAIL_REPLYA_ADMIN, with the same id and content parameters either way.
        OkGo.post<ResultDataBean<Any>>(
            if (type == "0") Api.ADD_FEED_BACK_COMMENT
            else Api.FEED_BACK_DETAIL_REPLYA_ADMIN
        )
            .tag(mObject)
            .params("id", id)
            .params("content", content)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onAddFeedbackSuccess(response.body().msg)
                }
            })
    }
}
