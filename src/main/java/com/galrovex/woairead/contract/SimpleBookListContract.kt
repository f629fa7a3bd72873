/*
 * Pairs a View and a Presenter: getData takes an api string, an Int status, a page and a keyword,
 * and the View receives ListDataBean of SimpleBookBean through two callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.SimpleBookBean

interface SimpleBookListContract {

    interface View : BaseContract.BaseView {
        fun onBookList(data: ListDataBean<SimpleBookBean>)
        fun onMoreBookList(data: ListDataBean<SimpleBookBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(api: String, status: Int, page: Int, keyword: String)
    }
}
