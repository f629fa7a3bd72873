/*
 * Serves an activity's detail-rule screen with three independent requests, each keyed only by
 * activity_id. getDetailRule loads a DoingBean, partakeDoing posts to DOING_DETAIL_PARTAKE and
 * gets back a plain string, and getShareData loads a DoingShareBean. Each call has its own view
 * callback on success, but all three report failure through the same showApiError, so the error
 * alone does not say which request failed. All three are tagged with mObject for OkGo.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingDetailRuleContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.DoingShareBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingDetailRulePresenter(view: DoingDetailRuleContract.View) :
        BasePresenter<DoingDetailRuleContract.View>(view), DoingDetailRuleContract.Presenter<DoingDetailRuleContract.View> {
    override fun getDetailRule(id: Int) {
        OkGo.post<ResultDataBean<DoingBean>>(Api.DOING_DETAIL_RULE)
                .tag(mObject)
                .params("activity_id", id)
                .execute(object : JsonCallback<ResultDataBean<DoingBean>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<DoingBean>>) {
                        mView?.onDoingDetailRule(response.body().data)
                    }

                })
    }

    /**
     * The response data here is a String, passed unchanged to onPartakeDoing. This presenter does
     * not reload the rule after taking part.
     */
    override fun partakeDoing(id: Int) {
        OkGo.post<ResultDataBean<String>>(Api.DOING_DETAIL_PARTAKE)
                .tag(mObject)
                .params("activity_id", id)
                .execute(object : JsonCallback<ResultDataBean<String>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<String>>) {
                        mView?.onPartakeDoing(response.body().data)
                    }
                })
    }

    /**
     * The DoingShareBean is only handed to onShareData, and this presenter does nothing else with
     * it.
     */
    override fun getShareData(id: Int) {
        OkGo.post<ResultDataBean<DoingShareBean>>(Api.DOING_DETAIL_SHARE)
                .tag(mObject)
                .params("activity_id", id)
                .execute(object : JsonCallback<ResultDataBean<DoingShareBean>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<DoingShareBean>>) {
                        mView?.onShareData(response.body().data)
                    }
                })
    }
}
