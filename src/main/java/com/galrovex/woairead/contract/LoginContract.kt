/*
 * Pairs a View and a Presenter for two sign-in paths: login takes a username and password, and
 * threadLogin takes unionId, openId, nickname, sex and avatar, with callbacks taking a String and
 * a ThirdLoginBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ThirdLoginBean

interface LoginContract {

    interface View : BaseContract.BaseView {
        fun onLoginSuccess(data: String)
        fun onThreadLoginSuccess(data: ThirdLoginBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun login(username: String, password: String)
        fun threadLogin(unionId: String, openId: String, nickname: String, sex: String, avatar: String)
    }
}
