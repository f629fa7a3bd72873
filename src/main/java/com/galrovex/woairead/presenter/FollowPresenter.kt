/*
 * Posts a follow request for a user id with a type code to Api.FOLLOW_USER. On success it reports
 * the server message, a flipped type and the list position back to the view; errors go to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.IssueFollowContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class FollowPresenter(view: IssueFollowContract.View) : BasePresenter<IssueFollowContract.View>(view), IssueFollowContract.Presenter<IssueFollowContract.View> {
    /**
     * position is never sent to the server; it only travels through to onFollowSuccess so the view
     * gets back the index it passed in.
     */
    override fun follow(guid: Int, type: Int, position: Int) {

        var params = HttpParams()
        params.put("guid", guid)
        params.put("type", type)
        OkGo.post<ResultDataBean<Any>>(Api.FOLLOW_USER)
                .params(params)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        // Flips the code for the view: type 1 yields 2, while 2 or any other value
                        // yields 1.
                        val newType = when (type) {
                            1 -> {
                                2
                            }
                            else -> 1
                        }
                        mView?.onFollowSuccess(response.body().msg, newType, position)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }


                })
    }


}
