/*
 * Pairs a View and a Presenter: getData takes only a page number, and the View receives
 * ListDataBean of BookshelfBean through two callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookshelfBean
import com.galrovex.woairead.entity.ListDataBean

interface MyBookshelfListContract {
    /**
     * 我的书架
     */
    interface View : BaseContract.BaseView {
        fun onBookList(data: ListDataBean<BookshelfBean>)
        fun onMoreBookList(data: ListDataBean<BookshelfBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(page: Int)
    }
}
