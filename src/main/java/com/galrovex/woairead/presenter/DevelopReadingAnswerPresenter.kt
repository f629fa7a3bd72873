/*
 * Fetches a list of reading answers and submits an answer string, each by one OkGo post tagged
 * with mObject. Both report failures through showApiError. Nothing is kept between calls, so the
 * presenter does not require getAnswer to run before submit.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DevelopReadingAnswerContract
import com.galrovex.woairead.entity.DevelopReadingAnswerBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DevelopReadingAnswerPresenter : BasePresenter<DevelopReadingAnswerContract.View>,DevelopReadingAnswerContract.Presenter<DevelopReadingAnswerContract.View>{
    constructor(view:DevelopReadingAnswerContract.View) : super(view)

    /**
     * The caller's string is posted as the answer field exactly as given; the string in the
     * reply's data goes to onSubmitSuccess.
     */
    override fun submit(str:String) {
        OkGo.post<ResultDataBean<String>>(Api.DEVELOP_READING_ANSWER_SUBMIT).tag(mObject)
            .params("answer",str)
            .execute(object : JsonCallback<ResultDataBean<String>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<String>>) {
                    mView?.onSubmitSuccess(response.body().data)
                }
            })
    }

    /**
     * Sends no parameters; the whole list in data is handed to onAnswerList at once, with no
     * paging.
     */
    override fun getAnswer() {
        OkGo.post<ResultDataBean<List<DevelopReadingAnswerBean>>>(Api.DEVELOP_READING_ANSWER).tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<List<DevelopReadingAnswerBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<List<DevelopReadingAnswerBean>>>) {
                    mView?.onAnswerList(response.body().data)
                }
            })
    }
}
