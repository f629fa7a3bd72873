/*
 * Fetches one page of followed issues, filtered by a keyword, and hands the decoded
 * IssueFollowBean data to the view. The endpoint is passed in by the caller. The page and keyword
 * are packed into HttpParams, and the POST is tagged with mObject and run asynchronously through
 * JsonCallback. The callback then sends either the data or an ApiException to mView.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueListContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueListPresenter(view: IssueListContract.View) :
        BasePresenter<IssueListContract.View>(view), IssueListContract.Presenter<IssueListContract.View> {

    /**
     * The keyword goes out under the "title" key, and api is used unchanged as the request URL.
     */
    override fun getData(api: String, keyword: String, page: Int) {
        val httpParams = HttpParams()
        httpParams.put("page", page)
        httpParams.put("title", keyword)

        // OkGo's tag(mObject) files the request under that tag, so anything holding the same
        // object can cancel it through OkGo.
        OkGo.post<ResultDataBean<IssueFollowBean>>(api)
                .params(httpParams)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<IssueFollowBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<IssueFollowBean>>) {
                        // Page 1 goes to onIssueFollowList. Any other value, such as 2 or 0, goes
                        // to onMoreIssueFollowList, so only a literal 1 counts as a first load.
                        if (page == 1) {
                            mView?.onIssueFollowList(response.body().data)
                        } else {
                            mView?.onMoreIssueFollowList(response.body().data)
                        }
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
