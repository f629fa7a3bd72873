/*
 * Loads pages of the reading answer log and sends the first page and later pages to separate view
 * callbacks. The page number comes from the caller and is posted unchanged.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DevelopReadingAnswerLogContract
import com.galrovex.woairead.entity.DevelopReadingAnswerLogBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DevelopReadingAnswerLogPresenter:BasePresenter<DevelopReadingAnswerLogContract.View>,DevelopReadingAnswerLogContract.Presenter<DevelopReadingAnswerLogContract.View>{
    constructor(view:DevelopReadingAnswerLogContract.View):super(view)

    /**
     * Makes one post per call, tagged with mObject; failures go to showApiError.
     */
    override fun getBookList(page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<DevelopReadingAnswerLogBean>>>(Api.DEVELOP_READING_ANSWER_LOG).tag(mObject)
            .params("page",page)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<DevelopReadingAnswerLogBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DevelopReadingAnswerLogBean>>>) {
                    // Only page 1 is reported through onDevelopReadingAnswerLog; any other page,
                    // such as 3 or 0, goes to onMoreDevelopReadingAnswerLog.
                    if(page == 1){
                        mView?.onDevelopReadingAnswerLog(response.body().data)
                    }else{
                        mView?.onMoreDevelopReadingAnswerLog(response.body().data)
                    }
                }
            })
    }
}
