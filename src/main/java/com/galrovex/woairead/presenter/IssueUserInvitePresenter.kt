/*
 * Sends an invitation for one user to answer a question. It reports the server's message back to
 * the view together with the list position the caller supplied. The user id and question id go
 * into HttpParams and are posted to Api.ISSUE_INVITE under the mObject tag. The response body is
 * decoded with an Any data type because only its msg is used.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueUserInviteContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueUserInvitePresenter(view: IssueUserInviteContract.View) :
        BasePresenter<IssueUserInviteContract.View>(view), IssueUserInviteContract.Presenter<IssueUserInviteContract.View> {

    /**
     * position is never sent to the server. It is only captured by the callback so the view knows
     * which row the result belongs to.
     */
    override fun invite(questionId: String, uId: Int, position: Int) {
        val httpParams = HttpParams()
        // The user id is sent under the key "iuid".
        httpParams.put("iuid", uId)
        httpParams.put("question_id", questionId)

        OkGo.post<ResultDataBean<Any>>(Api.ISSUE_INVITE)
                .params(httpParams)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        // On success, msg from the response body and the original position are
                        // passed back. For example, inviting the user in row 4 returns that row's
                        // 4 together with the server text.
                        mView?.onInviteSuccess(response.body().msg, position)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
