/*
 * Fetches the gold store index data from Api.STORE_INDEX with no parameters and passes the parsed
 * data to onIndexData, or the ApiException to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.GoldStoreIndexContract
import com.galrovex.woairead.entity.GoldStoreIndexBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class GoldStoreIndexPresenter(view: GoldStoreIndexContract.View) : BasePresenter<GoldStoreIndexContract.View>(view), GoldStoreIndexContract.Presenter<GoldStoreIndexContract.View> {
    override fun getIndexData() {
        // The request carries the presenter's mObject as its OkGo tag, as each request in these
        // presenters does.
        OkGo.post<ResultDataBean<GoldStoreIndexBean>>(Api.STORE_INDEX)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<GoldStoreIndexBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<GoldStoreIndexBean>>) {
                        // mView is nullable, so when it is null the result is dropped without any
                        // error.
                        mView?.onIndexData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

}
