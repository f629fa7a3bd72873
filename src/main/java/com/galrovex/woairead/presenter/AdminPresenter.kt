/*
 * Fetches the admin summary for one region: the province, city and area strings are posted under
 * those exact keys, the single AdminBean reply is handed to the view, and errors go to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AdminContract
import com.galrovex.woairead.entity.AdminBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AdminPresenter(view: AdminContract.View) :
    BasePresenter<AdminContract.View>(view),
    AdminContract.Presenter<AdminContract.View> {

    override fun getAdmin(province: String, city: String, area: String) {
        // These keys are province, city and area, unlike the provinceCode, cityCode and areaCode
        // keys sent by the integral list request.
        OkGo.post<ResultDataBean<AdminBean>>(Api.ADMIN_DATA)
            .params("province", province)
            .params("city", city)
            .params("area", area)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<AdminBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<AdminBean>>) {
                    mView?.onAdminData(response.body().data)
                }
            })
    }
}
