/*
 * Pairs a View and a Presenter: invite takes a question id, a user id and a list position, and
 * onInviteSuccess also carries a position.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract

interface IssueUserInviteContract {
    interface View: BaseContract.BaseView{
        fun onInviteSuccess(data: String, position: Int)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun invite(questionId: String, uId: Int, position: Int)
    }
}
