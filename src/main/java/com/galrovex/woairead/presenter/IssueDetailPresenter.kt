/*
 * Fetches the detail of one question by id from Api.ISSUE_DETAIL and passes the parsed
 * IssueDetailBean to onDetailData, or the ApiException to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueDetailContract
import com.galrovex.woairead.entity.IssueDetailBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueDetailPresenter(view: IssueDetailContract.View) : BasePresenter<IssueDetailContract.View>(view), IssueDetailContract.Presenter<IssueDetailContract.View> {
    override fun getDetail(id: Int) {
        // The id argument goes out under the form key question_id, not id.
        OkGo.post<ResultDataBean<IssueDetailBean>>(Api.ISSUE_DETAIL)
                .params("question_id", id)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<IssueDetailBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<IssueDetailBean>>) {
                        // If mView is null the result is dropped, and nothing here retries the
                        // request.
                        mView?.onDetailData(response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

}
