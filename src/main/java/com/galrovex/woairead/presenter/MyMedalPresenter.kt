/*
 * Fetches medal data with one parameterless POST to the medal endpoint and hands the parsed data
 * to the view's onMedalData, or the ApiException to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MyMedalContract
import com.galrovex.woairead.entity.MedalBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MyMedalPresenter(view : MyMedalContract.View) : BasePresenter<MyMedalContract.View>(view), MyMedalContract.Presenter<MyMedalContract.View>{

    override fun getMedalData() {
        // Tagging with mObject ties the request to this presenter, so OkGo can cancel it by that
        // tag; the view is reached only through mView?, so a null view drops the result.
        OkGo.post<ResultDataBean<MedalBean>>(Api.MY_MEDAL).tag(mObject).execute(object : JsonCallback<ResultDataBean<MedalBean>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<MedalBean>>) {
                mView?.onMedalData(response.body().data)
            }
        })
    }

}
