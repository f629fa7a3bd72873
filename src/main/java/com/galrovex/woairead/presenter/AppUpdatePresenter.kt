/*
 * Asks the server for update information, naming the platform as "android". It passes the returned
 * AppUpdateBean to the view's onUpdate, or passes the error to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AppUpdateContract
import com.galrovex.woairead.entity.AppUpdateBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AppUpdatePresenter(view: AppUpdateContract.View) : BasePresenter<AppUpdateContract.View>(view), AppUpdateContract.Presenter<AppUpdateContract.View> {

    override fun update() {
        // The request carries only the type parameter. Tagging it with mObject lets OkGo cancel it
        // along with the presenter's other requests under that tag.
        OkGo.post<ResultDataBean<AppUpdateBean?>>(Api.APP_UPDATE).params("type", "android").tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<AppUpdateBean?>>() {
                override fun onSuccess(response: Response<ResultDataBean<AppUpdateBean?>>) {
                    mView?.onUpdate(response.body().data!!)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
