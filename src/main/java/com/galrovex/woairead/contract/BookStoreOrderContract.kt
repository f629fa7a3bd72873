/*
 * Declares a paged store-order list: getStoreOrder takes only a page number. Pages come back as
 * ListDataBean of BookStoreOrderBean through two callbacks, one for a first load and one for
 * load-more.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookStoreOrderBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 书城订单
 */
interface BookStoreOrderContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取书城订单成功
         */
        fun onStoreOrder(data: ListDataBean<BookStoreOrderBean>)

        /**
         * 加载更多书城订单成功
         */
        fun onMoreStoreOrder(data: ListDataBean<BookStoreOrderBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取书城订单
         */
        fun getStoreOrder(page: Int)

    }

}
