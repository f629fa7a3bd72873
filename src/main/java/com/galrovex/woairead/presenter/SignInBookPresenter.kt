/*
 * Sends the three sign-in-book requests through OkGo and passes each result to the contract view.
 * Every request is tagged with mObject, so they can be cancelled together by that tag. Every
 * failure goes to showApiError. getData loads by a numeric id, while signIn and edit post a
 * caller-built HttpParams unchanged, so the caller decides which fields are sent.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.SignInBookContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.SignInBookBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class SignInBookPresenter(view: SignInBookContract.View) :
    BasePresenter<SignInBookContract.View>(view),
    SignInBookContract.Presenter<SignInBookContract.View> {

    /**
     * The id is sent as goods_id, and the view receives only the data field of the parsed result,
     * not the whole wrapper.
     */
    override fun getData(id: Int) {
        OkGo.post<ResultDataBean<SimpleBookBean>>(Api.SIGNIN_BOOK_DATA)
            .params("goods_id", id)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<SimpleBookBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<SimpleBookBean>>) {
                    mView?.onData(response.body().data)
                }
            })
    }

    override fun signIn(params: HttpParams) {
        OkGo.post<ResultDataBean<SignInBookBean>>(Api.SIGNIN_BOOK)
            .params(params)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<SignInBookBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<SignInBookBean>>) {
                    mView?.onSignInSuccess(response.body().data)
                }
            })
    }

    /**
     * Unlike the other two calls, success hands the view the server's msg text rather than data,
     * whose payload here is typed Any and ignored.
     */
    override fun edit(params: HttpParams) {
        OkGo.post<ResultDataBean<Any>>(Api.DYNAMIC_EDIT)
            .params(params)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onEditSuccess(response.body().msg)
                }
            })
    }
}
