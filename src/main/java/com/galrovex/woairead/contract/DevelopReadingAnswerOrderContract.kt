/*
 * Declares a paged order list for the answer feature, requested by page number alone.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DevelopReadingOrderBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 答题晒阅订单
 */
interface DevelopReadingAnswerOrderContract {

    interface View : BaseContract.BaseView {

        /**
         * First-load callback, carrying one page of DevelopReadingOrderBean as a ListDataBean.
         */
        fun onOrderList(data: ListDataBean<DevelopReadingOrderBean>)

        /**
         * Load-more counterpart of onOrderList, with the same payload type.
         */
        fun onMoreOrderList(data: ListDataBean<DevelopReadingOrderBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取订单列表
         */
        fun getOrderList(page: Int)

    }

}
