/*
 * Loads the app configuration with one POST to the SDK_SWITCH endpoint that sends no parameters.
 * It hands the returned ConfigBean to the view's onConfig, or passes any ApiException to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.ConfigContract
import com.galrovex.woairead.entity.ConfigBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AppConfigPresenter(view: ConfigContract.View) : BasePresenter<ConfigContract.View>(view), ConfigContract.Presenter<ConfigContract.View> {

    override fun getConfig() {
        OkGo.post<ResultDataBean<ConfigBean?>>(Api.SDK_SWITCH).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ConfigBean?>>() {
                override fun onSuccess(response: Response<ResultDataBean<ConfigBean?>>) {
                    // The data field is unwrapped before delivery, so onConfig is only ever given
                    // a non-null ConfigBean.
                    mView?.onConfig(response.body().data!!)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
