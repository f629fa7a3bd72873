/*
 * Pairs a View and a Presenter: getData takes a String id, and the View receives one
 * AddIssueResultBean through onIssueSortList.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AddIssueResultBean

interface IssueResultContract {
    interface View: BaseContract.BaseView{
        fun onIssueSortList(data: AddIssueResultBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getData(id: String)
    }
}
