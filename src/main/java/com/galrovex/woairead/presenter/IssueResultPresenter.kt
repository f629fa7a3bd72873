/*
 * Posts a question id to Api.ADD_ISSUE_RESULT and hands the decoded AddIssueResultBean to the
 * view. The request carries only the "question_id" parameter and is tagged with mObject.
 * JsonCallback turns the outcome into either a data callback or showApiError on mView.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueResultContract
import com.galrovex.woairead.entity.AddIssueResultBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueResultPresenter(view: IssueResultContract.View) :
        BasePresenter<IssueResultContract.View>(view), IssueResultContract.Presenter<IssueResultContract.View> {

    /**
     * The id comes in as a String and is sent unchanged as "question_id".
     */
    override fun getData(id: String) {
        OkGo.post<ResultDataBean<AddIssueResultBean>>(Api.ADD_ISSUE_RESULT)
                .tag(mObject)
                .params("question_id", id)
                .execute(object : JsonCallback<ResultDataBean<AddIssueResultBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<AddIssueResultBean>>) {
                        // The result is delivered through onIssueSortList, even though it is an
                        // AddIssueResultBean rather than a sort list.
                        mView?.onIssueSortList(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
