/*
 * Declares loading of a ConfigBean: getConfig takes no arguments and its result arrives through
 * onConfig.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ConfigBean

/**
 * 配置相关
 */
interface ConfigContract {

    interface View : BaseContract.BaseView {
        fun onConfig(data: ConfigBean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getConfig()
    }

}
