/*
 * Pairs a View and a Presenter: getData takes no arguments, and the View receives one
 * MessageNumBean through onMessageNumData.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.MessageNumBean

interface MessageNumContract {

    interface View : BaseContract.BaseView {
        fun onMessageNumData(data: MessageNumBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData()
    }
}
