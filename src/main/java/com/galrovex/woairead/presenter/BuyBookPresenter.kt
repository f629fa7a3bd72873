/*
 * Starts a book purchase in one of two ways. pay posts to Api.BOOK_MONEY_BUY and hands the
 * returned PayDataBean to the view, which uses it to finish the payment. buy posts to
 * Api.BOOK_GOLD_BUY and returns only the server message. Both send failures to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BuyBookContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BuyBookPresenter(view: BuyBookContract.View) : BasePresenter<BuyBookContract.View>(view), BuyBookContract.Presenter<BuyBookContract.View> {

    override fun pay(id: Int, type: String) {
        // The caller supplies pay_type, while field is always set to android_price.
        OkGo.post<ResultDataBean<PayDataBean>>(Api.BOOK_MONEY_BUY).params("pay_type", type).params("goods_id", id).params("field","android_price").tag(mObject).execute(object : JsonCallback<ResultDataBean<PayDataBean>>() {
            override fun onSuccess(response: Response<ResultDataBean<PayDataBean>>) {
                mView?.onPayData(response.body().data)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }

    override fun buy(id: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.BOOK_GOLD_BUY).params("goods_id", id).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {
            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                // No purchase data comes back from buy; the view only receives the msg text.
                mView?.onBuySuccess(response.body().msg)
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
