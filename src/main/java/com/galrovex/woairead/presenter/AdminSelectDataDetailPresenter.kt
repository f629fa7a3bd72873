/*
 * Loads paged detail rows for an admin data query on one school over a date range: type chooses a
 * number-detail or an integral-detail endpoint, the page, school and dates go out as parameters,
 * and the reply is routed by page number.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AdminSelectDataDetailContract
import com.galrovex.woairead.entity.AdminSelectDataDetailBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AdminSelectDataDetailPresenter(view: AdminSelectDataDetailContract.View) :
    BasePresenter<AdminSelectDataDetailContract.View>(view),
    AdminSelectDataDetailContract.Presenter<AdminSelectDataDetailContract.View> {

    override fun getData(type: Int, page: Int, school: Int, startDate: String, endDate: String) {
        val params = HttpParams()
        params.put("page", page)
        params.put("school", school)
        // startDate and endDate are posted as given under stime and etime; no format or ordering
        // check is made here.
        params.put("stime", startDate)
        params.put("etime", endDate)
        OkGo.post<ResultDataBean<AdminSelectDataDetailBean>>(getApi(type))
            .params(params)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<AdminSelectDataDetailBean>>() {

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<AdminSelectDataDetailBean>>) {
                    // Page 1 is delivered to onDataList and any other page, such as 2, goes to
                    // onMoreDataList.
                    if (page == 1) {
                        mView?.onDataList(response.body().data)
                    } else {
                        mView?.onMoreDataList(response.body().data)
                    }
                }

            })
    }

    private fun getApi(type: Int): String {
        // Only type 0 selects the number detail; every other value, for example 1 or 3, keeps this
        // integral-detail start value.
        var api = Api.ADMIN_SELECT_DATA_TOTAL_INTEGRAL_DETAIL
        when (type) {
            0 -> api = Api.ADMIN_SELECT_DATA_TOTAL_NUMBER_DETAIL
            1 -> api = Api.ADMIN_SELECT_DATA_TOTAL_INTEGRAL_DETAIL
        }
        return api
    }
}
