/*
 * Pairs a View and a Presenter with two independent calls: getReport feeds a mutable list of
 * ReportBean to onReportData, and report submits HttpParams, with onReportSuccess taking a
 * message.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ReportBean

interface ReportContract {
    interface View : BaseContract.BaseView {
        fun onReportSuccess(msg: String)
        fun onReportData(data: MutableList<ReportBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun report(params: HttpParams)
        fun getReport()
    }
}
