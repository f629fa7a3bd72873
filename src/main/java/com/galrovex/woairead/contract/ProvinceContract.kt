/*
 * Pairs a View and a Presenter: getProvinceData takes an isAdmin flag, and the View receives a
 * mutable list of AdminProvinceBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AdminProvinceBean

interface ProvinceContract {

    interface View : BaseContract.BaseView {
        fun onProvinceData(data: MutableList<AdminProvinceBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getProvinceData(isAdmin: Boolean)
    }
}
