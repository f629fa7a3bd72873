/*
 * Pairs a View and a Presenter: getData takes no arguments, and the View receives a mutable list
 * of IssueSortBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueSortBean

interface IssueSortListContract {
    interface View: BaseContract.BaseView{
        fun onIssueSortList(data: MutableList<IssueSortBean>)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getData()
    }
}
