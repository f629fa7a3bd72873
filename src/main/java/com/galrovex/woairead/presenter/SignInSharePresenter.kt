/*
 * Fetches share details for a sign-in record and then reports a completed share back to the
 * server, both keyed by the same string id. Each call posts through OkGo tagged with mObject and
 * routes failures to showApiError. It passes the result's data field to the view through the safe
 * call on mView, so a callback that arrives while mView is null is dropped.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.SignInShareContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.SignInShareBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class SignInSharePresenter(view: SignInShareContract.View) :
    BasePresenter<SignInShareContract.View>(view),
    SignInShareContract.Presenter<SignInShareContract.View> {
    override fun getData(id: String) {
        OkGo.post<ResultDataBean<SignInShareBean>>(Api.SIGNIN_BOOK_SHARE)
            .params("id", id)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<SignInShareBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<SignInShareBean>>) {
                    mView?.onShareData(response.body().data)
                }
            })
    }

    /**
     * Success forwards the server's string data to onShareSuccess; nothing here checks that
     * getData ran before this call.
     */
    override fun share(id: String) {
        OkGo.post<ResultDataBean<String>>(Api.SIGNIN_BOOK_SHARE_SUCCESS)
            .params("id", id)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<String>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<String>>) {
                    mView?.onShareSuccess(response.body().data)
                }
            })
    }

}
