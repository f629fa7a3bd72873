/*
 * Declares a two-step book purchase: buy takes an Int id and reports the order's payment number as
 * a String through onBuySuccess. pay takes an Int id and a payment type string, and its
 * PayDataBean arrives through onPayData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.PayDataBean

/**
 * 书籍购买详情
 */
interface BuyBookContract {

    interface View : BaseContract.BaseView {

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

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 购买
         */
        fun buy(id: Int)

        /**
         * 支付调起
         * type:esight_alipayapp  esight_weixinapp
         */
        fun pay(id: Int, type: String)

    }

}
