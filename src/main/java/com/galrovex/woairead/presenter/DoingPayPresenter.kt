/*
 * Requests payment data for one activity and pay_type, then passes the parsed PayDataBean to
 * onPayData or the ApiException to showApiError. No local check is made on id or type; both are
 * sent as given.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingPayContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingPayPresenter(view: DoingPayContract.View) :
    BasePresenter<DoingPayContract.View>(view), DoingPayContract.Presenter<DoingPayContract.View> {
    override fun pay(id: Int, type: String) {
        OkGo.post<ResultDataBean<PayDataBean>>(Api.DOING_DETAIL_PAY)
            .tag(mObject)
            .params("activity_id", id)
            .params("pay_type", type)
            .execute(object : JsonCallback<ResultDataBean<PayDataBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<PayDataBean>>) {
                    // Only the data field of the reply reaches the view; the server message is not
                    // passed on.
                    mView?.onPayData(response.body().data)
                }
            })
    }
}
