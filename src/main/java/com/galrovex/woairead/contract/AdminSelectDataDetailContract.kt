/*
 * Declares a paged detail query whose two view callbacks both receive an
 * AdminSelectDataDetailBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AdminSelectDataDetailBean

/**
 * 金额详情
 */
interface AdminSelectDataDetailContract {

    interface View : BaseContract.BaseView {
        fun onDataList(data: AdminSelectDataDetailBean)
        fun onMoreDataList(data: AdminSelectDataDetailBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * Here the school is passed as an Int, whereas AdminSelectDataContract passes it as a
         * String.
         */
        fun getData(type: Int, page: Int, school: Int, startDate: String, endDate: String)
    }
}
