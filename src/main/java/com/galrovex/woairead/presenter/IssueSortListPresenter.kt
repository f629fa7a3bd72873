/*
 * Fetches the full set of issue sort entries with a parameterless POST to Api.ISSUE_SORT_LIST and
 * gives them to the view as a mutable list. The request is tagged with mObject so it can be
 * cancelled by that tag. JsonCallback decodes a list of IssueSortBean and reports either that list
 * or an ApiException.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueSortListContract
import com.galrovex.woairead.entity.IssueSortBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueSortListPresenter(view: IssueSortListContract.View) :
        BasePresenter<IssueSortListContract.View>(view), IssueSortListContract.Presenter<IssueSortListContract.View> {

    /**
     * No page or filter is sent, so the server's whole list arrives in one response.
     */
    override fun getData() {
        OkGo.post<ResultDataBean<List<IssueSortBean>>>(Api.ISSUE_SORT_LIST)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<List<IssueSortBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<List<IssueSortBean>>>) {
                        // toMutableList builds a new MutableList from the decoded list, so the
                        // view gets a list it can add to or reorder.
                        mView?.onIssueSortList(response.body().data.toMutableList())
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
