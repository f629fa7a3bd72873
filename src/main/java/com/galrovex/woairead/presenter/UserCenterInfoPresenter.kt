/*
 * Fetches one record from Api.PERSONAL_HOME_PAGE_INFO by id and passes its data field to
 * onUserCenterInfo, with errors going to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserCenterInfoContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserCenterInfoBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserCenterInfoPresenter(view: UserCenterInfoContract.View) :
    BasePresenter<UserCenterInfoContract.View>(view),
    UserCenterInfoContract.Presenter<UserCenterInfoContract.View> {
    override fun getUserCenterInfo(id: Int) {
        // The id goes out under the key id, not uid as in the two comment presenters. The mObject
        // tag lets this request be cancelled along with the rest of this presenter's calls.
        OkGo.post<ResultDataBean<UserCenterInfoBean>>(Api.PERSONAL_HOME_PAGE_INFO)
            .tag(this.mObject)
            .params("id", id)
            .execute(object : JsonCallback<ResultDataBean<UserCenterInfoBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<UserCenterInfoBean>>) {
                    mView?.onUserCenterInfo(response.body().data)
                }
            })

    }

}
