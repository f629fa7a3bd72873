/*
 * Loads one page of the comments under a single answer and routes the result to the view by page
 * number. A single HttpParams holds the page and answer id. It is posted to
 * Api.ISSUE_REPLY_COMMENT_LIST under the mObject tag. JsonCallback then calls back with
 * CommentListBean data or an ApiException, and either one reaches mView only while it is non-null.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueReplyCommentListContract
import com.galrovex.woairead.entity.CommentListBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueReplyCommentListPresenter(view: IssueReplyCommentListContract.View) :
        BasePresenter<IssueReplyCommentListContract.View>(view), IssueReplyCommentListContract.Presenter<IssueReplyCommentListContract.View> {

    /**
     * The id parameter is sent as "answer_id", so callers must pass an answer id rather than a
     * question id.
     */
    override fun getData(id: Int, page: Int) {
        val httpParams = HttpParams()
        httpParams.put("page", page)
        httpParams.put("answer_id", id)

        OkGo.post<ResultDataBean<CommentListBean>>(Api.ISSUE_REPLY_COMMENT_LIST)
                .params(httpParams)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<CommentListBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<CommentListBean>>) {
                        // A page of 1 calls onCommentList. Pages 2, 3 and so on, and also 0 or
                        // negative values, call onMoreCommentList.
                        if (page == 1) {
                            mView?.onCommentList(response.body().data)
                        } else {
                            mView?.onMoreCommentList(response.body().data)
                        }
                    }

                    // Errors do not depend on the page, so a failed follow-up page and a failed
                    // first page reach the view the same way.
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
