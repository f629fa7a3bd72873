/*
 * Requests express data for an order and passes the parsed ReadExpressBean to onExpressData, or
 * the error to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.ReadExpressContract
import com.galrovex.woairead.entity.ReadExpressBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class ReadExpressPresenter(view : ReadExpressContract.View) : BasePresenter<ReadExpressContract.View>(view), ReadExpressContract.Presenter<ReadExpressContract.View>{

    override fun getData(type: Int, orderId: Int, id: Int) {
        val params = HttpParams()
        // id is sent only when positive: for id 0 or -1 the request carries just order_id and
        // type, which are always sent as given.
        if (id > 0)
            params.put("id",id)
        params.put("order_id",orderId)
        params.put("type",type)
        // As with every request in these presenters, the call is tagged with mObject, so all of
        // one presenter's calls share a tag.
        OkGo.post<ResultDataBean<ReadExpressBean>>(Api.READ_EXPRESS).params(params).tag(mObject).execute(object : JsonCallback<ResultDataBean<ReadExpressBean>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<ReadExpressBean>>) {
                mView?.onExpressData(response.body().data)
            }
        })
    }

}
