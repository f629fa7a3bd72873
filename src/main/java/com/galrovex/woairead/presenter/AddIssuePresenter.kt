/*
 * Submits a new issue: the form map the view builds is posted as request parameters, and the
 * outcome goes back to the view, the returned data and message on success or the ApiException on
 * failure.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.AddIssueContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class AddIssuePresenter(view: AddIssueContract.View) :
    BasePresenter<AddIssueContract.View>(view), AddIssueContract.Presenter<AddIssueContract.View> {

    override fun add(mutableMap: MutableMap<String, String>) {
        OkGo.post<ResultDataBean<String>>(Api.ADD_ISSUE)
            .params(mutableMap, true)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<String>>() {
                override fun onSuccess(response: Response<ResultDataBean<String>>) {
                    mView?.onAddIssueSuccess(response.body().data, response.body().msg)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

}
