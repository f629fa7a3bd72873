/*
 * Declares purchase of a book tied to an answer: getBuyData loads purchase data for a book id,
 * answer id and address id into onBuyData. pay repeats those ids and adds a quantity and payment
 * type to get PayDataBean for onPayData. Every id and the quantity are Strings, unlike the Int ids
 * in BuyBookContract.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DevelopReadingBuyBookBean
import com.galrovex.woairead.entity.PayDataBean

/**
 * 书籍购买详情
 */
interface DevelopReadingBuyBookContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载购买数据成功
         */
        fun onBuyData(data: DevelopReadingBuyBookBean)

        /**
         * 调起支付宝或微信成功
         */
        fun onPayData(data: PayDataBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载购买数据
         */
        fun getBuyData(bookId: String, answerId: String, addressId: String)

        /**
         * 支付调起
         * pay_type:esight_alipayapp  esight_weixinapp
         */
        fun pay(bookId: String, answerId: String, num: String, addressId: String, pay_type: String)

    }

}
