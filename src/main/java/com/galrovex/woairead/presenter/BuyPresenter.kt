/*
 * Sends the three requests of a purchase flow to the server and hands each parsed reply to the
 * bound view. Every method posts form parameters with OkGo and tags the call with mObject, which
 * lets OkGo cancel it by that tag. Each method routes failures to showApiError and success to its
 * own view callback. The class keeps no state of its own, so calls may come in any order and
 * replies arrive whenever the server answers.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BuyContract
import com.galrovex.woairead.entity.BuyBean
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BuyPresenter : BasePresenter<BuyContract.View>, BuyContract.Presenter<BuyContract.View> {
    constructor(view: BuyContract.View) : super(view)

    /**
     * Posts the address id, payment type, goods id and quantity string to the pay endpoint, always
     * adding field set to android_price; the PayDataBean in the reply's data goes to onPayData.
     */
    override fun pay(addressId: Int, id: Int, num: String, type: String) {
        OkGo.post<ResultDataBean<PayDataBean>>(Api.ORDER_BUY_PAY).params("address_id", addressId)
            .params("pay_type", type)
            .params("goods_id", id)
            .params("number", num)
            .params("field", "android_price")
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<PayDataBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<PayDataBean>>) {
                    mView?.onPayData(response.body().data)
                }
            })
    }

    /**
     * Posts consignee name, address, phone, goods id and quantity to the order endpoint; the
     * reply's data is ignored and only its msg text reaches onBuySuccess.
     */
    override fun buy(name: String, address: String, phone: String, id: Int, num: String) {
        OkGo.post<ResultDataBean<Any>>(Api.ORDER_BUY).params("consignee", name)
            .params("address", address)
            .params("phone", phone)
            .params("goods_id", id)
            .params("goods_num", num)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onBuySuccess(response.body().msg)
                }
            })
    }

    /**
     * An addressId of 0 is sent as an empty address_id rather than "0", so 0 gives "" and 12 gives
     * "12"; the BuyBean in data goes to onOrderData.
     */
    override fun getOrderData(id: Int, addressId: Int) {
        OkGo.post<ResultDataBean<BuyBean>>(Api.CREATE_ORDER)
            .params("goods_id",id)
            .params("address_id",if (addressId!=0) addressId.toString() else "")
            .tag(mObject)
            .execute(object :JsonCallback<ResultDataBean<BuyBean>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<BuyBean>>) {
                    mView?.onOrderData(response.body().data)
                }
            })
    }
}
