/*
 * Searches issue titles page by page: each call posts the search text and page number, and the
 * reply is routed to the view by that page number.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AddIssueTitleListContract
import com.galrovex.woairead.entity.IssueDetailBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AddIssueTitleListPresenter(view: AddIssueTitleListContract.View) :
    BasePresenter<AddIssueTitleListContract.View>(view),
    AddIssueTitleListContract.Presenter<AddIssueTitleListContract.View> {

    override fun getTitleList(str: String, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<IssueDetailBean>>>(Api.ADD_ISSUE_TITLE_LIST)
            .params("title", str)
            .params("page", page)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<IssueDetailBean>>>() {
                override fun onError(e: ApiException) {
                    // Failures on every page go to the same showApiError, with no page information
                    // attached.
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IssueDetailBean>>>) {
                    // Only page 1 goes to onAddIssueTitleList; any other number, for example 2 or
                    // 3, goes to onMoreAddIssueTitleList, so a new search has to start at page 1
                    // and count upward for later pages.
                    if (page == 1) {
                        mView?.onAddIssueTitleList(response.body().data)
                    } else {
                        mView?.onMoreAddIssueTitleList(response.body().data)
                    }
                }
            })
    }
}
