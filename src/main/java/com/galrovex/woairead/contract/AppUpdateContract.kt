/*
 * Declares an update check with no arguments that delivers an AppUpdateBean to the view.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.AppUpdateBean

/**
 * APP更新检测
 */
interface AppUpdateContract {

    interface View : BaseContract.BaseView {
        fun onUpdate(data: AppUpdateBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun update()
    }
}
