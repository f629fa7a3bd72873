/*
 * Pairs a View and a Presenter: getData loads a SimpleBookBean by Int id, while minuteReadAloud
 * and edit both take okgo HttpParams and have matching callbacks, one taking an Int and one a
 * message.
 */
package com.galrovex.woairead.contract

import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.SimpleBookBean

interface MinuteReadAloudContract {

    interface View : BaseContract.BaseView {
        fun onData(data: SimpleBookBean)
        fun onEditSuccess(msg: String)
        fun onMinuteReadAloudSuccess(data: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(id: Int)
        fun minuteReadAloud(params: HttpParams)
        fun edit(params: HttpParams)
    }
}
