/*
 * Handles reports in two independent calls: getReport loads the list of ReportBean entries for the
 * view, and report submits caller-built parameters. Both post with the mObject tag and send
 * ApiException failures to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.ReportContract
import com.galrovex.woairead.entity.ReportBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class ReportPresenter(view: ReportContract.View) : BasePresenter<ReportContract.View>(view), ReportContract.Presenter<ReportContract.View>{

    override fun report(params: HttpParams) {
        OkGo.post<ResultDataBean<String>>(Api.REPORT).params(params).tag(mObject).execute(object : JsonCallback<ResultDataBean<String>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<String>>) {
                // Only the server message reaches the view; the string data in the response is not
                // used.
                mView?.onReportSuccess(response.body().msg)
            }
        })
    }

    override fun getReport() {
        OkGo.post<ResultDataBean<List<ReportBean>>>(Api.REPORT_DATA).tag(mObject).execute(object : JsonCallback<ResultDataBean<List<ReportBean>>>(){
            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }

            override fun onSuccess(response: Response<ResultDataBean<List<ReportBean>>>) {
                // The list is copied into a new mutable list before it goes to onReportData.
                mView?.onReportData(response.body().data.toMutableList())
            }
        })
    }

}
