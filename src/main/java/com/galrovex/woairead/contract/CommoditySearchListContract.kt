/*
 * Declares a paged goods list, which getData filters by category id and goods name.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.CommodityBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 商品列表
 */
interface CommoditySearchListContract {

    interface View : BaseContract.BaseView {

        /**
         * First-load callback, carrying one page as a ListDataBean of CommodityBean.
         */
        fun onCommodityList(data: ListDataBean<CommodityBean>)

        /**
         * Load-more counterpart of onCommodityList, with the same payload type.
         */
        fun onMoreCommodityList(data: ListDataBean<CommodityBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取商品列表
         */
        fun getData(page: Int, cateId: Int, goodsName: String)

    }

}
