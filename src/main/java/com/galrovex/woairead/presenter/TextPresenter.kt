/*
 * Posts to a caller-chosen endpoint with no parameters and passes the string data of the result to
 * onTextData, or the error to showApiError; the request is tagged with mObject.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.TextContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class TextPresenter(view: TextContract.View) :
    BasePresenter<TextContract.View>(view),
    TextContract.Presenter<TextContract.View> {

    override fun getTextData(api: String) {
        // The body is typed with a String payload, so any endpoint passed in must return its data
        // as text.
        OkGo.post<ResultDataBean<String>>(api)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<String>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<String>>) {
                    mView?.onTextData(response.body().data)
                }
            })
    }

}
