/*
 * Loads the province list from one of two endpoints and passes it to the view as a mutable list,
 * with failures reported through showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.ProvinceContract
import com.galrovex.woairead.entity.AdminProvinceBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class ProvincePresenter(view: ProvinceContract.View) : BasePresenter<ProvinceContract.View>(view), ProvinceContract.Presenter<ProvinceContract.View>{

    override fun getProvinceData(isAdmin : Boolean) {
        // isAdmin true selects ADMIN_PROVINCE_DATA and false selects ALL_PROVINCE_DATA; both
        // responses are parsed as a list of AdminProvinceBean.
        val api = if (isAdmin) Api.ADMIN_PROVINCE_DATA else Api.ALL_PROVINCE_DATA
        OkGo.post<ResultDataBean<List<AdminProvinceBean>>>(api).tag(mObject).execute(object : JsonCallback<ResultDataBean<List<AdminProvinceBean>>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<List<AdminProvinceBean>>>) {
                // toMutableList builds a new list, so the view can add or remove entries without
                // changing the parsed response.
                mView?.onProvinceData(response.body().data.toMutableList())
            }
        })
    }

}
