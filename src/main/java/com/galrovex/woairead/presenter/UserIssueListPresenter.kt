/*
 * Fetches one page of a user's answers, issues, followed answers or followed issues and passes it
 * to the view. getApi turns the type code into an endpoint, and the request posts page and uid to
 * that endpoint. The callback does not look at type. It routes by page alone, sending page 1 to
 * onIssueList and any other page to onMoreIssueList.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserIssueListContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserIssueListPresenter(view: UserIssueListContract.View) : BasePresenter<UserIssueListContract.View>(view), UserIssueListContract.Presenter<UserIssueListContract.View> {

    override fun getData(type: Int, page: Int, id: Int) {
        // Every type shares the IssueFollowBean.Data response type, so all four endpoints are
        // parsed into the same model.
        OkGo.post<ResultDataBean<ListDataBean<IssueFollowBean.Data>>>(getApi(type))
            .tag(mObject)
            .params("page", page)
            .params("uid", id)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<IssueFollowBean.Data>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IssueFollowBean.Data>>>) {
                    // Page 1 is sent to onIssueList and every other page number to
                    // onMoreIssueList.
                    if (page == 1) {
                        mView?.onIssueList(response.body().data)
                    } else {
                        mView?.onMoreIssueList(response.body().data)
                    }
                }
            })
    }

    /**
     * Maps 0 to USER_ANSWER_LIST, 1 to USER_ISSUE_LIST, 2 to USER_FOLLOW_ANSWER_LIST and 3 to
     * USER_FOLLOW_ISSUE_LIST. Any other value, for example 7 or -1, falls back to
     * USER_ANSWER_LIST, the same as 0.
     */
    private fun getApi(type:Int): String {
        return when(type) {
            0 -> Api.USER_ANSWER_LIST
            1 -> Api.USER_ISSUE_LIST
            2 -> Api.USER_FOLLOW_ANSWER_LIST
            3 -> Api.USER_FOLLOW_ISSUE_LIST
            else -> Api.USER_ANSWER_LIST
        }
    }

}
