/*
 * Requests the gold store category list from Api.STORE_SORT and hands it to onSortData, or hands
 * the ApiException to showApiError. Its items have the same type as GoldStoreIndexBean.Cate.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.GoldStoreSortContract
import com.galrovex.woairead.entity.GoldStoreIndexBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class GoldStoreSortPresenter(view: GoldStoreSortContract.View) : BasePresenter<GoldStoreSortContract.View>(view), GoldStoreSortContract.Presenter<GoldStoreSortContract.View> {
    override fun getSortData() {
        // No parameters are sent, so every call makes exactly the same request.
        OkGo.post<ResultDataBean<List<GoldStoreIndexBean.Cate>>>(Api.STORE_SORT)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<List<GoldStoreIndexBean.Cate>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<List<GoldStoreIndexBean.Cate>>>) {
                        // The data list is passed on as parsed, with no filtering or sorting here.
                        mView?.onSortData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

}
