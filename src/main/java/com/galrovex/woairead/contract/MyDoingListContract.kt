/*
 * Pairs a View and a Presenter: getData takes an Int type, a page and a userId, and results come
 * as ListDataBean of DoingBean through two callbacks.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean

interface MyDoingListContract {
    interface View : BaseContract.BaseView {
        fun onMyDoingList(data: ListDataBean<DoingBean>)
        fun onMoreMyDoingList(data: ListDataBean<DoingBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(type: Int, page: Int, userId: Int)
    }
}
