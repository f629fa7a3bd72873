/*
 * Fetches one page of a user's journal entries from the personal home page endpoint and passes the
 * list to the view. getUserCenterJournal posts the page number and user id. The callback then
 * sends the result to one of two view methods depending on the page, and any ApiException goes to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserCenterJournalContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserCenterJournalBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserCenterJournalPresenter(view: UserCenterJournalContract.View) : BasePresenter<UserCenterJournalContract.View>(view), UserCenterJournalContract.Presenter<UserCenterJournalContract.View> {
    override fun getUserCenterJournal(page: Int, userId: Int) {
        OkGo.post<ResultDataBean<ListDataBean<UserCenterJournalBean>>>(Api.PERSONAL_HOME_PAGE_BOOK_JOURNAL)
            .tag(mObject)
            .params("page", page)
            .params("uid", userId)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<UserCenterJournalBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<UserCenterJournalBean>>>) {
                    // Only page exactly 1 counts as a first load. Page 2 and above, and also 0 or
                    // negative values, go to onMoreUserCenterJournalList.
                    if (page == 1) {
                        mView?.onUserCenterJournalList(response.body().data)
                    } else {
                        mView?.onMoreUserCenterJournalList(response.body().data)
                    }
                }
            })
    }
}
