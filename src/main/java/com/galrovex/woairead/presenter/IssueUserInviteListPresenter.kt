/*
 * Searches the users who can be invited to a question, one page at a time. Each page arrives as a
 * ListDataBean of IssueUserPlazaBean. The page, question id and name filter are packed into
 * HttpParams and posted to Api.ISSUE_INVITE_LIST under the mObject tag. On success, the page
 * number picks between the first-load and load-more callbacks. On failure, the ApiException goes
 * to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueUserInviteListContract
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueUserInviteListPresenter(view: IssueUserInviteListContract.View) :
        BasePresenter<IssueUserInviteListContract.View>(view), IssueUserInviteListContract.Presenter<IssueUserInviteListContract.View> {

    /**
     * name is sent under the "name" key as the search text, and the question id is sent as the
     * string it arrives as.
     */
    override fun getData(id: String, name: String, page: Int) {
        val httpParams = HttpParams()
        httpParams.put("page", page)
        httpParams.put("question_id", id)
        httpParams.put("name", name)

        OkGo.post<ResultDataBean<ListDataBean<IssueUserPlazaBean>>>(Api.ISSUE_INVITE_LIST)
                .params(httpParams)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<IssueUserPlazaBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IssueUserPlazaBean>>>) {
                        // Page 1, the first page of a search, goes to onUserList. Any later page,
                        // such as 2, goes to onMoreUserList. The same page number that was sent is
                        // reused here.
                        if (page == 1) {
                            mView?.onUserList(response.body().data)
                        } else {
                            mView?.onMoreUserList(response.body().data)
                        }
                    }

                    // The view gets the same error callback whichever page failed.
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
