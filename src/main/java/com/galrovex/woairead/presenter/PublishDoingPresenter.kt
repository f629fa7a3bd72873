/*
 * Posts caller-built form parameters to the publish endpoint and reports the outcome to the view.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.PublishDoingContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class PublishDoingPresenter(view: PublishDoingContract.View) : BasePresenter<PublishDoingContract.View>(view), PublishDoingContract.Presenter<PublishDoingContract.View>{

    /**
     * The caller supplies every parameter; this method adds nothing to them.
     */
    override fun publish(params: HttpParams) {
        OkGo.post<ResultDataBean<String>>(Api.PUBLISH_DOING_LIST).params(params).tag(mObject).execute(object : JsonCallback<ResultDataBean<String>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<String>>) {
                // On success the view gets the returned string data and then the server message,
                // in that order; errors go to showApiError instead.
                mView?.onPublishSuccess(response.body().data,response.body().msg)
            }
        })
    }

}
