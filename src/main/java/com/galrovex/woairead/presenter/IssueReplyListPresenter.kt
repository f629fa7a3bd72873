/*
 * Loads the answers to one question page by page and reports them to the view as a list of
 * AnswerBean. The page and question id travel in HttpParams to Api.ISSUE_REPLY_LIST. The request
 * is tagged with mObject so OkGo can cancel it by that tag. The page number sent out is reused in
 * the callback to choose the view method.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueReplyListContract
import com.galrovex.woairead.entity.AnswerBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueReplyListPresenter(view: IssueReplyListContract.View) :
        BasePresenter<IssueReplyListContract.View>(view), IssueReplyListContract.Presenter<IssueReplyListContract.View> {

    /**
     * id is posted under "question_id". It is an Int here, while the invite presenters take the
     * question id as a String.
     */
    override fun getData(id: Int, page: Int) {
        val httpParams = HttpParams()
        httpParams.put("page", page)
        httpParams.put("question_id", id)

        OkGo.post<ResultDataBean<List<AnswerBean>>>(Api.ISSUE_REPLY_LIST)
                .params(httpParams)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<List<AnswerBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<List<AnswerBean>>>) {
                        // Page 1 goes to onReplyList. Every other page, for example 3, goes to
                        // onMoreReplyList, leaving the view to decide how to merge the lists.
                        if (page == 1) {
                            mView?.onReplyList(response.body().data)
                        } else {
                            mView?.onMoreReplyList(response.body().data)
                        }
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
