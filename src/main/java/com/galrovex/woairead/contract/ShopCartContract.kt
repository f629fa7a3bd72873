/*
 * Pairs a View and a Presenter: getData yields one ShopCartBean, and edit takes ids and numbers as
 * Strings plus a type, which onEditSuccess also carries.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ShopCartBean

interface ShopCartContract {

    interface View : BaseContract.BaseView {
        fun onShopCartList(data: ShopCartBean)
        fun onEditSuccess(data: String, type: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData()
        fun edit(ids: String, numbers: String, type: Int)
    }
}
