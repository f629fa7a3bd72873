/*
 * Declares the goods detail screen: getData(goodsId) fills onCommodityData, and
 * addShopCart(goodsId) answers through onAddShopCart.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.CommodityBean

/**
 * 商品详情
 */
interface CommodityDetailContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取详情成功
         */
        fun onCommodityData(data: CommodityBean)

        /**
         * Receives the String answer to addShopCart.
         */
        fun onAddShopCart(data: String)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取详情
         */
        fun getData(goodsId: Int)

        /**
         * Takes the same goods id as getData, and its result is reported through onAddShopCart.
         */
        fun addShopCart(goodsId: Int)

    }

}
