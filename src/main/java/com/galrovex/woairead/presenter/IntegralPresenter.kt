/*
 * Serves ranking data through two requests built from the same filters: getRanking fetches a
 * summary as an IntegralBean, and getIntegralList fetches one page of IntegralListBean entries.
 * Both always send type, add each of province, city, area, school and times only when it is not
 * blank, and pass failures to showApiError. getIntegralList also sends the page number and routes
 * page 1 and later pages to different view callbacks.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IntegralContract
import com.galrovex.woairead.entity.IntegralBean
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IntegralPresenter(view: IntegralContract.View) : BasePresenter<IntegralContract.View>(view), IntegralContract.Presenter<IntegralContract.View> {
    override fun getRanking(type: String, province: String, city: String, area: String, school: String, times: String) {
        val params = HttpParams()
        params.put("type", type)
        // isBlank is true for empty or spaces-only text, so such a filter is left out of the
        // request entirely rather than sent empty.
        if (!province.isBlank()) params.put("province", province)
        if (!city.isBlank()) params.put("city", city)
        if (!area.isBlank()) params.put("area", area)
        if (!school.isBlank()) params.put("school", school)
        if (!times.isBlank()) params.put("times", times)

        // The summary request has no page parameter, so it returns one IntegralBean rather than a
        // paged list.
        OkGo.post<ResultDataBean<IntegralBean>>(Api.INTEGRAL_RANKING)
                .params(params)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<IntegralBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<IntegralBean>>) {
                        mView?.onRankingData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * Builds the same filters as getRanking, plus the page number; the filter code is written
     * twice, so a new filter has to be added in both methods.
     */
    override fun getIntegralList(type: String, page: Int, province: String, city: String, area: String, school: String, times: String) {
        val params = HttpParams()
        params.put("type", type)
        params.put("page", page)
        if (!province.isBlank()) params.put("province", province)
        if (!city.isBlank()) params.put("city", city)
        if (!area.isBlank()) params.put("area", area)
        if (!school.isBlank()) params.put("school", school)
        if (!times.isBlank()) params.put("times", times)

        OkGo.post<ResultDataBean<ListDataBean<IntegralListBean>>>(Api.INTEGRAL_LIST)
                .params(params)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<IntegralListBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IntegralListBean>>>) {
                        // For example page 1 goes to onIntegralList, while page 3, and also page
                        // 0, go to onMoreIntegralList.
                        if (page == 1) {
                            mView?.onIntegralList(response.body().data)
                        } else {
                            mView?.onMoreIntegralList(response.body().data)
                        }
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
