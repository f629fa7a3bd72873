/*
 * Declares the category screen's View and Presenter pair: getData takes no arguments, and its
 * answer reaches the View through onBookSortData as one list with no paging.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookSortBean

/**
 * 商城分类
 */
interface BookSortContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载分类成功
         */
        fun onBookSortData(data: List<BookSortBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取分类列表
         */
        fun getData()
    }
}
