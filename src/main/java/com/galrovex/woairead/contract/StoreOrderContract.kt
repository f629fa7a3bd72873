/*
 * Pairs a View and a Presenter: getStoreOrder takes only a page, and both View callbacks receive a
 * StoreOrderBean rather than a ListDataBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.StoreOrderBean

interface StoreOrderContract {

    interface View : BaseContract.BaseView {
        fun onStoreOrder(data: StoreOrderBean)
        fun onMoreStoreOrder(data: StoreOrderBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getStoreOrder(page: Int)
    }
}
