/*
 * Drives the message screen through three server calls, each tagged with mObject. The calls clear
 * all messages, mark a message read, and fetch pages of messages filtered by type. Results come
 * back to the view through separate callbacks. List results are split into a first page and later
 * pages, so the view can either replace its list or append to it.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MessageListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.MessageBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MessageListPresenter(view: MessageListContract.View) : BasePresenter<MessageListContract.View>(view), MessageListContract.Presenter<MessageListContract.View> {
    override fun clear() {
        // Posts with no parameters and passes only the server's message text back to the view.
        OkGo.post<ResultDataBean<Any>>(Api.MESSAGE_CLEAR)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onClearSuccess(response.body().msg)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    /**
     * Only id goes to the server. position is kept in the callback closure and echoed back in
     * onReadSuccess, so the view can update that row.
     */
    override fun read(id: Int, position: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.MESSAGE_READ)
            .tag(mObject)
            .params(HttpParams().apply { if (id >= 0) put("id", id) })
            .execute(object : JsonCallback<ResultDataBean<Any>>() {
                override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                    mView?.onReadSuccess(response.body().msg, position)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun getMessage(page: Int, type: String) {
        OkGo.post<ResultDataBean<ListDataBean<MessageBean>>>(Api.MESSAGE_LIST)
            .params("page", page)
            .params("type", type)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<MessageBean>>>() {
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<MessageBean>>>) {
                    // Only page 1 goes to onMessageList, and every other page number goes to
                    // onMoreMessageList. For example, page 2 is treated as an append, and so is
                    // page 0.
                    if (page == 1) mView?.onMessageList(response.body().data)
                    else mView?.onMoreMessageList(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
