/*
 * Backs the minute read-aloud screen with three tagged server calls. One loads a book's data by
 * goods id. The other two post parameter sets built by the caller to an edit endpoint and to the
 * read-aloud endpoint. Each call maps success to its own view callback, and all of them route
 * failures to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MinuteReadAloudContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MinuteReadAloudPresenter(view: MinuteReadAloudContract.View) : BasePresenter<MinuteReadAloudContract.View>(view), MinuteReadAloudContract.Presenter<MinuteReadAloudContract.View> {
    /**
     * The id is sent as goods_id, and the resulting SimpleBookBean goes to onData.
     */
    override fun getData(id: Int) {
        OkGo.post<ResultDataBean<SimpleBookBean>>(Api.MINUTE_READ_ALOUD_DATA)
            .params("goods_id", id)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<SimpleBookBean>>() {
                override fun onSuccess(response: Response<ResultDataBean<SimpleBookBean>>) {
                    mView?.onData(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    /**
     * The caller builds the whole form. This method adds no keys and does not check any, and only
     * the server's message text is returned.
     */
    override fun edit(params: HttpParams) {
        OkGo.post<ResultDataBean<Any>>(Api.DYNAMIC_EDIT)
            .params(params)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onEditSuccess(response.body().msg)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    /**
     * Posts the caller's params unchanged. The Int in the response's data field is passed to
     * onMinuteReadAloudSuccess.
     */
    override fun minuteReadAloud(params: HttpParams) {
        OkGo.post<ResultDataBean<Int>>(Api.MINUTE_READ_ALOUD)
            .params(params)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Int>>() {
                override fun onSuccess(response: Response<ResultDataBean<Int>>) {
                    mView?.onMinuteReadAloudSuccess(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
