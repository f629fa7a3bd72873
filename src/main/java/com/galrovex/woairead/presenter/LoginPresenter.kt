/*
 * Sends login requests for two sign-in routes to the server and reports the outcome to the login
 * view: a WeChat third-party login and a mobile-plus-password login. Both requests add the JPush
 * registration id of the device and are tagged with mObject. Each success goes to its own view
 * callback. Any failure goes to showApiError. Only the password route writes anything locally,
 * storing the returned user value before it notifies the view.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.app.App
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.LoginContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.ThirdLoginBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import com.galrovex.woairead.utils.UserInfoUtils

import cn.jpush.android.api.JPushInterface

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter<LoginContract.View> {
    /**
     * Forwards the WeChat identity fields unchanged. The server's ThirdLoginBean is handed
     * straight to the view, and nothing is saved here.
     */
    override fun threadLogin(unionId: String, openId: String, nickname: String, sex: String, avatar: String) {
        OkGo.post<ResultDataBean<ThirdLoginBean>>(Api.WECHAT_LOGIN)
            .params("unionid", unionId)
            .params("openid", openId)
            .params("nickname", nickname)
            .params("sex", sex)
            .params("avatar", avatar)
            .params("regid", JPushInterface.getRegistrationID(App.app))
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ThirdLoginBean>>() {
                override fun onSuccess(response: Response<ResultDataBean<ThirdLoginBean>>) {
                    mView?.onThreadLoginSuccess(response.body().data)
                }

                override fun onError(e: ApiException) {
                    // This callback uses ?. like the others, so an error arriving after
                    // the view has been cleared is dropped.
                    mView?.showApiError(e)
                }
            })
    }

    override fun login(username: String, password: String) {
        OkGo.post<ResultDataBean<Int>>(Api.LOGIN)
            .params("mobile", username)
            .params("password", password)
            .params("regid", JPushInterface.getRegistrationID(App.app))
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Int>>() {
                override fun onSuccess(response: Response<ResultDataBean<Int>>) {
                    // The returned Int is stored before onLoginSuccess runs, so the view's handler
                    // only starts after the save call has returned.
                    UserInfoUtils.save(response.body().data)
                    mView?.onLoginSuccess(response.body().msg)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
