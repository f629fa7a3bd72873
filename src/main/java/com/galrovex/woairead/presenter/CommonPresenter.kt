/*
 * Posts arbitrary form parameters to any URL the caller gives and reports the server's msg back
 * together with the caller's type number.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class CommonPresenter : BasePresenter<CommonContract.View>,CommonContract.Presenter<CommonContract.View>{
    constructor(view:CommonContract.View):super(view)

    /**
     * The type is never sent to the server; it only travels back through onOptionSuccess, so one
     * view can tell apart the replies to several different option calls.
     */
    override fun option(url: String, params: HttpParams, type: Int) {
        OkGo.post<ResultDataBean<Any>>(url).params(params)
            .tag(mObject)
            .execute(object :JsonCallback<ResultDataBean<Any>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onOptionSuccess(response.body().msg,type)
                }
            })
    }
}
