/*
 * Requests the detail of one answer to one question and passes the resulting IssueReplyDetailBean
 * straight to the view. The two ids are set as separate params on the POST to
 * Api.ISSUE_REPLY_DETAIL. The request is tagged with mObject and completes through JsonCallback,
 * with no paging branch. Failures reach mView as an ApiException through showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueReplyDetailContract
import com.galrovex.woairead.entity.IssueReplyDetailBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueReplyDetailPresenter(view: IssueReplyDetailContract.View) :
        BasePresenter<IssueReplyDetailContract.View>(view), IssueReplyDetailContract.Presenter<IssueReplyDetailContract.View> {

    /**
     * id is sent as "question_id" and answerId as "answer_id". Both are needed to identify the
     * reply being shown.
     */
    override fun getReplyDetail(id: Int, answerId: Int) {
        OkGo.post<ResultDataBean<IssueReplyDetailBean>>(Api.ISSUE_REPLY_DETAIL)
                .params("question_id", id)
                .params("answer_id", answerId)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<IssueReplyDetailBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<IssueReplyDetailBean>>) {
                        // The call through mView?. is skipped when mView is null, so a response
                        // that arrives after the view is gone is dropped.
                        mView?.onReplyDetailData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
