/*
 * Loads users for a topic one page at a time, decoded as a ListDataBean of IssueUserPlazaBean. The
 * page and topic id are posted in HttpParams to Api.USER_PLAZA_LIST, tagged with mObject. The
 * callback uses the page number that was sent to choose the view method. Errors go to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueUserPlazaListContract
import com.galrovex.woairead.entity.IssueUserPlazaBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class IssueUserPlazaListPresenter(view: IssueUserPlazaListContract.View) :
        BasePresenter<IssueUserPlazaListContract.View>(view), IssueUserPlazaListContract.Presenter<IssueUserPlazaListContract.View> {

    /**
     * id is posted under the key "topic", so this list is filtered by topic rather than by
     * question.
     */
    override fun getData(id: Int, page: Int) {
        val httpParams = HttpParams()
        httpParams.put("page", page)
        httpParams.put("topic", id)

        OkGo.post<ResultDataBean<ListDataBean<IssueUserPlazaBean>>>(Api.USER_PLAZA_LIST)
                .params(httpParams)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<IssueUserPlazaBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IssueUserPlazaBean>>>) {
                        // Page 1 replaces the list through onUserList. Other pages, for example 5,
                        // go to onMoreUserList. The view callbacks have the same names as in the
                        // invite list presenter, but the data here comes from a different
                        // endpoint.
                        if (page == 1) {
                            mView?.onUserList(response.body().data)
                        } else {
                            mView?.onMoreUserList(response.body().data)
                        }
                    }

                    // Any ApiException reaches the view unchanged, and nothing about the failed
                    // page is kept here.
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
