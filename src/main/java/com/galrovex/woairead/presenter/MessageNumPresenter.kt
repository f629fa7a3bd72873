/*
 * Fetches the message counts for the signed-in user and hands them to the view. The request is
 * sent only when a user id is stored, so callers can invoke getData at any time without checking
 * login first.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MessageNumContract
import com.galrovex.woairead.entity.MessageNumBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import com.galrovex.woairead.utils.Constant

class MessageNumPresenter(view: MessageNumContract.View) : BasePresenter<MessageNumContract.View>(view), MessageNumContract.Presenter<MessageNumContract.View> {
    override fun getData() {
        // When the stored USER_ID is below zero, the method returns without a request. In that
        // case the view gets neither onMessageNumData nor showApiError.
        if (spGetUserInt(Constant.USER_ID) < 0) return
        OkGo.post<ResultDataBean<MessageNumBean>>(Api.MESSAGE_NUMBER)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<MessageNumBean>>() {
                override fun onSuccess(response: Response<ResultDataBean<MessageNumBean>>) {
                    mView?.onMessageNumData(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
