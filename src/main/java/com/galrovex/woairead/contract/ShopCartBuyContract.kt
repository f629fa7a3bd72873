/*
 * Pairs a View and a Presenter for checkout: getOrderData yields a ShopCartBuyBean, and moneyBuy
 * and goldBuy both take HttpParams, with callbacks taking a PayDataBean and a String.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ShopCartBuyBean

interface ShopCartBuyContract {
    interface View : BaseContract.BaseView {

        fun onOrderData(data: ShopCartBuyBean)
        fun onPayData(data: PayDataBean)
        fun onGoldBuySuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * addressId defaults to -1, so getOrderData(id) can be called without passing an address.
         */
        fun getOrderData(id: String, addressId: Int = -1)
        fun moneyBuy(params: HttpParams)
        fun goldBuy(params: HttpParams)
    }
}
