/*
 * Declares the buy-now flow with three requests: getOrderData loads goods for a goods id and an
 * address id into onOrderData. buy submits the recipient's name, address and phone with the id and
 * quantity, and answers with a payment number through onBuySuccess. pay asks for PayDataBean,
 * delivered to onPayData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BuyBean
import com.galrovex.woairead.entity.PayDataBean

/**
 * 立即购买
 */
interface BuyContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取商品数据成功
         */
        fun onOrderData(data: BuyBean)

        /**
         * 购买成功
         * data:订单支付编号
         */
        fun onBuySuccess(data: String)

        /**
         * 调起支付宝或微信成功
         */
        fun onPayData(data: PayDataBean)

    }

    /**
     * The quantity num is a String in both buy and pay, so callers pass it as text. pay names the
     * address by addressId, while buy takes the name, address and phone as separate strings.
     */
    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取商品数据
         * id:商品编号
         * addressId:地址编号
         */
        fun getOrderData(id: Int, addressId: Int)

        /**
         * 购买
         */
        fun buy(name: String, address: String, phone: String, id: Int, num: String)

        /**
         * 支付调起
         * type:esight_alipayapp  esight_weixinapp
         */
        fun pay(addressId: Int, id: Int, num: String, type: String)

    }

}
