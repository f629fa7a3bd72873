/*
 * Loads a paged integral ranking for an admin, filtered by region: type picks one of three
 * endpoints, the page and region codes go out as parameters, and the reply is split by page number
 * into a first-page or a more-pages callback.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AdminIntegralListContract
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AdminIntegralListPresenter(view: AdminIntegralListContract.View) :
    BasePresenter<AdminIntegralListContract.View>(view),
    AdminIntegralListContract.Presenter<AdminIntegralListContract.View> {

    override fun getIntegralList(type: Int, page: Int, province: String, city: String, area: String) {
        val params = HttpParams()
        params.put("page", page)
        params.put("provinceCode", province)
        params.put("cityCode", city)
        params.put("areaCode", area)
        // getApi is resolved on each call, so one presenter serves all three rankings.
        OkGo.post<ResultDataBean<ListDataBean<IntegralListBean>>>(getApi(type))
            .params(params)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<IntegralListBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IntegralListBean>>>) {
                    // Page 1 goes to onIntegralList and any other number, such as 2, goes to
                    // onMoreIntegralList.
                    if (page == 1) {
                        mView?.onIntegralList(response.body().data)
                    } else {
                        mView?.onMoreIntegralList(response.body().data)
                    }
                }
            })
    }

    private fun getApi(type: Int): String {
        // ADMIN_USER_INTEGRAL is both the start value and case 0, so any type other than 1 or 2,
        // for example -1 or 5, also falls back to the user ranking.
        var api = Api.ADMIN_USER_INTEGRAL
        when (type) {
            0 -> api = Api.ADMIN_USER_INTEGRAL
            1 -> api = Api.ADMIN_SCHOOL_TOTAL_INTEGRAL
            2 -> api = Api.ADMIN_SCHOOL_AVERAGE_INTEGRAL
        }
        return api
    }

}
