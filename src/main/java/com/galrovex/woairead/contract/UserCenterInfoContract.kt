/*
 * Pairs a view and presenter for one user-centre record: a request by integer id is answered
 * through the single onUserCenterInfo callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.UserCenterInfoBean

interface UserCenterInfoContract {
    interface View : BaseContract.BaseView {
        fun onUserCenterInfo(data: UserCenterInfoBean)


    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserCenterInfo(id: Int)
    }
}
