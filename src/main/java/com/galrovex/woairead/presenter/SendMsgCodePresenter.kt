/*
 * Asks the server to send a verification code to a phone number and reports the outcome to the
 * view. sendCode posts the number and a type to Api.SEND_CODE, then passes the reply's msg to
 * onSendSuccess or the ApiException to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.SendMsgCodeContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class SendMsgCodePresenter(view: SendMsgCodeContract.View) : BasePresenter<SendMsgCodeContract.View>(view), SendMsgCodeContract.Presenter<SendMsgCodeContract.View> {

    override fun sendCode(phone: String, type: Int) {
        val params = HttpParams()
        params.put("mobile", phone)
        // type is sent as the Int it is given; this code does not check or limit its value.
        params.put("type", type)
        OkGo.post<ResultDataBean<Any>>(Api.SEND_CODE)
                .params(params)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    // Only the body's msg is used, and its data, typed Any, is ignored. mView is
                    // read with ?., so a reply that arrives while mView is null is dropped.
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onSendSuccess(response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
