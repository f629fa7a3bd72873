/*
 * Declares reading a book: fetching content for a list of TxtChapter entries and saving reading
 * progress.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.ui.view.page.TxtChapter

/**
 * 阅读书籍
 */
interface BookReadContract {
    interface View : BaseContract.BaseView {
        /**
         * Carries no data, so the presenter must pass the content to the view by some other route.
         */
        fun onBookContent()
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getBookContent(bookId: Int, directoryList: List<TxtChapter>)
        fun settingProgress(goodsId: Int, read: Int, chapterId: Int)
    }
}
