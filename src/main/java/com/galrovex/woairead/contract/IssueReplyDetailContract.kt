/*
 * Pairs a View and a Presenter: getReplyDetail takes two ids, id and answerId, and the View
 * receives one IssueReplyDetailBean through onReplyDetailData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueReplyDetailBean

interface IssueReplyDetailContract {
    interface View: BaseContract.BaseView{
        fun onReplyDetailData(data: IssueReplyDetailBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getReplyDetail(id: Int, answerId: Int)
    }
}
