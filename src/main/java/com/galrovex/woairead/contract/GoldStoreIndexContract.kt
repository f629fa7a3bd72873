/*
 * Declares loading of the gold-coin store front page: getIndexData takes no arguments and is
 * answered by onIndexData with one GoldStoreIndexBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.GoldStoreIndexBean

/**
 * 金币商店首页
 */
interface GoldStoreIndexContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载数据成功
         */
        fun onIndexData(data: GoldStoreIndexBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取首页数据
         */
        fun getIndexData()

    }

}
