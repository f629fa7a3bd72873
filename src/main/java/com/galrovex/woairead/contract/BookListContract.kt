/*
 * Declares the user's book list, paged and filtered by an Int type, delivered as a ListDataBean of
 * CollBookBean through two callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 我的书籍列表
 */
interface BookListContract {
    interface View : BaseContract.BaseView {
        fun onBookList(data: ListDataBean<CollBookBean>)
        fun onMoreBookList(data: ListDataBean<CollBookBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getBookList(type: Int, page: Int)
    }
}
