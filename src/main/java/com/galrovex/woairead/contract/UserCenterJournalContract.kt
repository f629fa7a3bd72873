/*
 * Pairs a view and presenter for a paged journal list: the request takes a page and an id, and
 * results come back through two view callbacks sharing one list type.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterJournalBean

interface UserCenterJournalContract {
    interface View : BaseContract.BaseView {
        fun onUserCenterJournalList(data: ListDataBean<UserCenterJournalBean>)
        fun onMoreUserCenterJournalList(data: ListDataBean<UserCenterJournalBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserCenterJournal(page: Int, id: Int)
    }
}
