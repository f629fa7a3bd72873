/*
 * Pairs a View and a Presenter: getMedalData takes no arguments, and the View receives one
 * MedalBean through onMedalData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.MedalBean

interface MyMedalContract {
    interface View: BaseContract.BaseView{
        fun onMedalData(data: MedalBean)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getMedalData()
    }
}
