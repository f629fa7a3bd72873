/*
 * Declares the store home page's View and Presenter pair: one getData request with no arguments is
 * answered by a single callback. That callback carries both the section list and the banner list,
 * so the View gets them together.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BannerBean
import com.galrovex.woairead.entity.BookStoreHomeSectionBean

/**
 * 书城首页
 */
interface BookStoreHomeContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载书城首页成功
         * data:书城首页数据
         * bannerData:轮播数据
         */
        fun onBookStoreData(data: List<BookStoreHomeSectionBean>, bannerData: List<BannerBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载书城首页
         */
        fun getData()

    }

}
