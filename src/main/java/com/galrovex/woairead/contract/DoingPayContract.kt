/*
 * Declares payment of an activity entry bounty: pay takes an Int id and a payment type string, and
 * hands the resulting PayDataBean to onPayData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.PayDataBean

/**
 * 活动参赛赏金支付
 */
interface DoingPayContract {

    interface View : BaseContract.BaseView {

        /**
         * 调起支付宝或微信成功
         */
        fun onPayData(data: PayDataBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 支付调起
         * type:esight_alipayapp  esight_weixinapp
         */
        fun pay(id: Int, type: String)

    }

}
