/*
 * Declares a paged list of BookReadIdeaBean entries for one id, delivered through a first-page and
 * a further-page callback.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 读后感列表
 */
interface BookReadIdeaListContract {

    interface View : BaseContract.BaseView {
        fun onBookList(data : ListDataBean<BookReadIdeaBean>)
        fun onMoreBookList(data : ListDataBean<BookReadIdeaBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(id: Int, page : Int)
    }
}
