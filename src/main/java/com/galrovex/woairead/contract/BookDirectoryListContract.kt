/*
 * Declares a paged chapter list for a book, delivered as a ListDataBean of BookChapterBean through
 * a first-page and a further-page callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookChapterBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 商品目录列表
 */
interface BookDirectoryListContract {

    interface View : BaseContract.BaseView {
        fun onDirectoryList(data: ListDataBean<BookChapterBean>)
        fun onMoreDirectoryList(data: ListDataBean<BookChapterBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * Both page and pageNum are passed, so the page size is chosen by the caller.
         */
        fun getData(id : Int,page : Int,pageNum : Int)
    }
}
