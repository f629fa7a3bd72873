/*
 * Loads the detail of one sign-in for an activity, a user and a day, and sends likes on a sign-in
 * record. Both methods POST through OkGo tagged with mObject, parse via JsonCallback, and report
 * through mView?., so callbacks are dropped when the view reference is null. Unlike the log list
 * presenter, the like here reports no row position, only the server message.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingSignInDetailContract
import com.galrovex.woairead.entity.DoingSignInDetailBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingSignInDetailPresenter(view: DoingSignInDetailContract.View) :
    BasePresenter<DoingSignInDetailContract.View>(view),
    DoingSignInDetailContract.Presenter<DoingSignInDetailContract.View> {
    override fun getData(doingId: Int, logId: Int, userId: Int, date: String) {
                val params = HttpParams()
                params.put("activity_id", doingId)
                // record_id is optional: a logId of 0 or below leaves it out, so the detail is
                // looked up by activity, buid and day alone. A logId of 7 adds record_id=7.
                if (logId > 0 ) {
                    params.put("record_id", logId)
                }
                // buid and day are sent in every case, even when a record id is also given.
                params.put("buid", userId)
                params.put("day", date)
                OkGo.post<ResultDataBean<DoingSignInDetailBean>>(Api.DOING_DETAIL_SIGN_LOG_DETAIL)
                    .params(params)
                    .tag(mObject)
                    .execute(object : JsonCallback<ResultDataBean<DoingSignInDetailBean>>() {
                        override fun onError(e: ApiException) {
                            mView?.showApiError(e)
                        }

                        override fun onSuccess(response: Response<ResultDataBean<DoingSignInDetailBean>>) {
                            mView?.onDoingSignInDetail(response.body().data)
                        }
                    })

    }

    override fun likeSignInLog(id: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.DOING_DETAIL_SIGN_LOG_LIKE)
            .tag(mObject)
            .params("record_id", id)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onLikeSuccess(response.body().msg)
                }
            })
    }
}
