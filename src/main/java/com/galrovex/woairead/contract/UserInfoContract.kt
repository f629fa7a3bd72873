/*
 * Pairs a view and presenter for a UserInfoBean: getUserInfo takes no arguments, and its result
 * reaches the view through onUserInfo.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.UserInfoBean

interface UserInfoContract {
    interface View : BaseContract.BaseView {
        fun onUserInfo(data: UserInfoBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserInfo()
    }
}
