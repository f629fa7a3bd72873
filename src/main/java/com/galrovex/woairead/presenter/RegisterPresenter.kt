/*
 * Sends registration form parameters, stores the integer the server returns through UserInfoUtils,
 * and then tells the view that registration succeeded, passing the server message.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.RegisterContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import com.galrovex.woairead.utils.UserInfoUtils

class RegisterPresenter(view: RegisterContract.View) : BasePresenter<RegisterContract.View>(view), RegisterContract.Presenter<RegisterContract.View>{

    override fun register(params: HttpParams) {
        OkGo.post<ResultDataBean<Int>>(Api.REGISTER).params(params).tag(mObject).execute(object : JsonCallback<ResultDataBean<Int>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<Int>>) {
                // Saving comes before onRegisterSuccess, so the stored value is already written
                // when the view reacts; it is saved even if mView is null.
                UserInfoUtils.save(response.body().data)
                mView?.onRegisterSuccess(response.body().msg)
            }
        })
    }


}
