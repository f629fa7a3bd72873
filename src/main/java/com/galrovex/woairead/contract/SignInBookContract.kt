/*
 * Has the same shape as MinuteReadAloudContract, with getData by id and edit taking HttpParams,
 * but here signIn takes HttpParams and the View gets a SignInBookBean.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.SignInBookBean
import com.galrovex.woairead.entity.SimpleBookBean

interface SignInBookContract {
    interface View: BaseContract.BaseView{
        fun onData(data: SimpleBookBean)
        fun onEditSuccess(msg: String)
        fun onSignInSuccess(data: SignInBookBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getData(id: Int)
        fun signIn(params: HttpParams)
        fun edit(params: HttpParams)
    }
}
