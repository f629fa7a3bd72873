/*
 * Declares the gold-coin store category list: getSortData takes no arguments. It reuses the nested
 * Cate type of GoldStoreIndexBean rather than a bean of its own.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.GoldStoreIndexBean

/**
 * 金币商城分类
 */
interface GoldStoreSortContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载分类成功
         */
        fun onSortData(data: List<GoldStoreIndexBean.Cate>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取分类列表
         */
        fun getSortData()
    }

}
