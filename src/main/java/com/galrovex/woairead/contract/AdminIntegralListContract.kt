/*
 * Declares a paged list of IntegralListBean entries, filtered by a type code and by region. Both
 * view callbacks take the same ListDataBean type.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 获取拥有积分的学校
 */
interface AdminIntegralListContract {

    interface View : BaseContract.BaseView {
        fun onIntegralList(data: ListDataBean<IntegralListBean>)
        fun onMoreIntegralList(data: ListDataBean<IntegralListBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * Province, city and area default to empty strings, so only type and page must be given.
         */
        fun getIntegralList(type: Int, page: Int, province: String = "", city: String = "", area: String = "")
    }
}
