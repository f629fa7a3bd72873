/*
 * Loads gold-or-integral data for a view. getType fetches a string-to-string map from a fixed
 * endpoint, and getGoldOrIntegral posts a page number to an endpoint the caller chooses. Both send
 * a POST tagged with mObject, pass errors to showApiError and pass data on through mView, so
 * nothing is delivered when the view is null.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MyGoldOrIntegralContract
import com.galrovex.woairead.entity.MyGoldBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MyGoldOrIntegralPresenter(view : MyGoldOrIntegralContract.View) : BasePresenter<MyGoldOrIntegralContract.View>(view), MyGoldOrIntegralContract.Presenter<MyGoldOrIntegralContract.View>{


    override fun getType() {
        OkGo.post<ResultDataBean<Map<String,String>>>(Api.MY_GOLD_TYPE).tag(mObject).execute(object : JsonCallback<ResultDataBean<Map<String,String>>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<Map<String,String>>>) {
                mView?.onGoldType(response.body().data)
            }
        })
    }

    /**
     * Page 1 goes to onGoldOrIntegralData and any other page, such as 2, goes to
     * onMoreGoldOrIntegralData, so the view can tell a fresh list from more rows to append.
     */
    override fun getGoldOrIntegral(api : String,page: Int) {
        OkGo.post<ResultDataBean<MyGoldBean>>(api).params("page",page).tag(mObject).execute(object : JsonCallback<ResultDataBean<MyGoldBean>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<MyGoldBean>>) {
                if (page == 1)
                    mView?.onGoldOrIntegralData(response.body().data)
                else
                    mView?.onMoreGoldOrIntegralData(response.body().data)
            }
        })
    }

}
