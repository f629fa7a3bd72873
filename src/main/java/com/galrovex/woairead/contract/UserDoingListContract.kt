/*
 * Pairs a view and presenter for a paged DoingBean list: getData takes a type code, a page and a
 * user id, and results reach two view callbacks of one list type.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean

interface UserDoingListContract {
    interface View : BaseContract.BaseView {
        fun onMyDoingList(data: ListDataBean<DoingBean>)
        fun onMoreMyDoingList(data: ListDataBean<DoingBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData(type: Int, page: Int, userId: Int)
    }
}
