/*
 * Loads an activity's paged sign-in records and sends a like on a single record, handing each
 * result to the contract's view. Each method builds an OkGo POST tagged with mObject, so OkGo can
 * cancel these requests by that tag, and parses the reply through JsonCallback into
 * ResultDataBean. Failures go to showApiError. Successes go to view callbacks called through
 * mView?., so nothing happens if the view reference is null.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingDetailSignInLogContract
import com.galrovex.woairead.entity.DoingDetailSignInLogBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingDetailSingInLogPresenter (view: DoingDetailSignInLogContract.View) :
    BasePresenter<DoingDetailSignInLogContract.View>(view), DoingDetailSignInLogContract.Presenter<DoingDetailSignInLogContract.View> {
    override fun getDetailSignInLog(id: Int, page: Int, userId: String) {
        val params = HttpParams()
        params.put("activity_id", id)
        params.put("page", page)
        // The string "0" means no particular user, so buid is left out and the records are
        // filtered only by activity and page. Any other value, for example "42", adds buid=42.
        if (userId != "0") {
            params.put("buid", userId)
        }
        OkGo.post<ResultDataBean<ListDataBean<DoingDetailSignInLogBean>>>(Api.DOING_DETAIL_SIGN_LOG)
            .tag(mObject)
            .params(params)
            .execute(object :
                JsonCallback<ResultDataBean<ListDataBean<DoingDetailSignInLogBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DoingDetailSignInLogBean>>>) {
                    // Page 1 replaces the list and later pages append to it: page=1 reaches
                    // onDoingDetailSignInLog, while page=3 reaches onMoreDoingDetailSignInLog.
                    if (page == 1) {
                        mView?.onDoingDetailSignInLog(response.body().data)
                    } else {
                        mView?.onMoreDoingDetailSignInLog(response.body().data)
                    }
                }
            })
    }

    override fun likeSignInLog(id: Int, position: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.DOING_DETAIL_SIGN_LOG_LIKE)
            .tag(mObject)
            .params("record_id", id)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    // position is passed back unchanged so the view can update the liked row; only
                    // the server message comes from the reply.
                    mView?.onLikeSuccess(response.body().msg, position)
                }
            })
    }
}
