/*
 * Pairs a View and a Presenter: getData and share both take a String id, with onShareData
 * receiving a SignInShareBean and onShareSuccess a String.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.SignInShareBean

interface SignInShareContract {
    interface View: BaseContract.BaseView{
        fun onShareData(data: SignInShareBean)
        fun onShareSuccess(data: String)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getData(id: String)
        fun share(id: String)
    }
}
