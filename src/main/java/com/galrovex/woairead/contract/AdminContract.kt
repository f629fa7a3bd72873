/*
 * Declares a region-filtered request that returns a single AdminBean to the view.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AdminBean

/**
 * 根据地区获取学校、有效校园卡、总金额
 */
interface AdminContract {

    interface View : BaseContract.BaseView {
        fun onAdminData(data: AdminBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * The region filters default to empty strings, so callers may omit them, but Kotlin does
         * not allow implementations to redeclare these defaults.
         */
        fun getAdmin(province: String = "", city: String = "", area: String = "")
    }
}
