/*
 * Fetches the current user's info with a single POST to USER_INFO that carries no parameters. The
 * result goes to onUserInfo, and failures go to showApiError. No paging is involved, so there is
 * only one success path.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserInfoContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserInfoBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserInfoPresenter(view: UserInfoContract.View) : BasePresenter<UserInfoContract.View>(view), UserInfoContract.Presenter<UserInfoContract.View> {

    override fun getUserInfo() {
        // The request is tagged with mObject so OkGo can cancel it by that tag.
        OkGo.post<ResultDataBean<UserInfoBean>>(Api.USER_INFO)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<UserInfoBean>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<UserInfoBean>>) {
                    // If mView is null when the response arrives, the safe call skips onUserInfo.
                    mView?.onUserInfo(response.body().data)
                }
            })
    }

}
