/*
 * Drives the checkout of a shopping cart order and reports each reply to the view. getOrderData
 * fetches the order summary for an id and an optional address, moneyBuy requests payment data for
 * a money purchase, and goldBuy posts a gold purchase. Each method posts to its own Api endpoint,
 * tags the request with mObject, and sends its result or the ApiException to the view. None of
 * them reads state left by another, so any pairing between them is up to the caller.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.ShopCartBuyContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.ShopCartBuyBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class ShopCartBuyPresenter(view: ShopCartBuyContract.View) : BasePresenter<ShopCartBuyContract.View>(view), ShopCartBuyContract.Presenter<ShopCartBuyContract.View> {

    /**
     * The caller's params are added first and field=android_price after them, so every money
     * purchase request carries that field. The reply's data, a PayDataBean, goes to onPayData.
     */
    override fun moneyBuy(params: HttpParams) {
        OkGo.post<ResultDataBean<PayDataBean>>(Api.SHOP_CART_MONEY)
                .params(params)
                .params("field","android_price")
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<PayDataBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<PayDataBean>>) {
                        mView?.onPayData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    /**
     * Unlike moneyBuy, no field is added here, and only the reply's msg reaches the view.
     */
    override fun goldBuy(params: HttpParams) {
        OkGo.post<ResultDataBean<Any>>(Api.SHOP_CART_GOLD)
                .params(params)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onGoldBuySuccess(response.body().msg)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    override fun getOrderData(id: String, addressId: Int) {
        // A negative addressId means no address: -1 is sent as an empty address_id, while 7 is
        // sent as "7".
        OkGo.post<ResultDataBean<ShopCartBuyBean>>(Api.SHOP_CART_BUY)
                .params("id",id)
                .params("address_id",if(addressId<0)"" else addressId.toString())
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ShopCartBuyBean>>(){
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<ShopCartBuyBean>>) {
                        mView?.onOrderData(response.body().data)
                    }

                })
    }
}
