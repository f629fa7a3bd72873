/*
 * Pairs a View and a Presenter: getData takes three Ints, type, orderId and id, and the View
 * receives one ReadExpressBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ReadExpressBean

interface ReadExpressContract {
    interface View: BaseContract.BaseView{
        fun onExpressData(data: ReadExpressBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
         fun getData(type: Int, orderId: Int, id: Int)
    }
}
