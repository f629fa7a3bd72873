/*
 * Declares the book picker: getBookList pages by a String id and a page number. Unlike most paged
 * lists here, both the first-load and load-more callbacks receive one DevelopReadingBookBean
 * rather than a ListDataBean.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DevelopReadingBookBean

/**
 * 书籍选择
 */
interface DevelopReadingBookListContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载书籍列表成功
         */
        fun onDevelopReadingBookList(data: DevelopReadingBookBean)

        /**
         * 加载更多书籍列表成功
         */
        fun onMoreDevelopReadingBookList(data: DevelopReadingBookBean)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取书籍列表
         */
        fun getBookList(id: String, page: Int)

    }

}
