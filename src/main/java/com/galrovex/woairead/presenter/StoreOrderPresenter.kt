/*
 * Requests one page of store orders from Api.MY_STORE_ORDER and splits the result by page number
 * between a first-page and a later-page view callback. The request is tagged with mObject, and
 * errors go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.StoreOrderContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.StoreOrderBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class StoreOrderPresenter(view: StoreOrderContract.View) :
    BasePresenter<StoreOrderContract.View>(view),
    StoreOrderContract.Presenter<StoreOrderContract.View> {

    override fun getStoreOrder(page: Int) {
        OkGo.post<ResultDataBean<StoreOrderBean>>(Api.MY_STORE_ORDER)
            .tag(this.mObject)
            .params("page", page)
            .execute(object : JsonCallback<ResultDataBean<StoreOrderBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<StoreOrderBean>>) {
                    // The page captured from the call decides the route: getStoreOrder(1) ends in
                    // onStoreOrder, while getStoreOrder(3) ends in onMoreStoreOrder.
                    if (page == 1) {
                        mView?.onStoreOrder(response.body().data)
                    } else {
                        mView?.onMoreStoreOrder(response.body().data)
                    }
                }
            })
    }

}
