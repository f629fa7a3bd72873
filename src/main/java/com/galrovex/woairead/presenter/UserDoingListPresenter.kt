/*
 * Fetches one page of a user's doing list and passes it to the view. The method builds the
 * parameters first, adding uid only for a positive user id. It then posts them to USER_DOING_LIST,
 * and the callback routes the result by page number to either onMyDoingList or onMoreMyDoingList.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserDoingListContract
import com.galrovex.woairead.entity.DoingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserDoingListPresenter(view: UserDoingListContract.View) : BasePresenter<UserDoingListContract.View>(view), UserDoingListContract.Presenter<UserDoingListContract.View> {

    override fun getData(type: Int, page: Int, userId: Int) {
        // The page is put in as a string when the HttpParams is built, while uid is added later
        // through put.
        val params = HttpParams("page", page.toString())
        // With userId 5, both page and uid=5 are sent. With userId 0 or a negative value, only
        // page is sent.
        if (userId > 0){
            params.put("uid", userId)
        }
        OkGo.post<ResultDataBean<ListDataBean<DoingBean>>>(Api.USER_DOING_LIST)
            .tag(mObject)
            .params(params)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<DoingBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DoingBean>>>) {
                    // Page 1 is sent to onMyDoingList and any other page number to
                    // onMoreMyDoingList.
                    if (page == 1) {
                        mView?.onMyDoingList(response.body().data)
                    } else {
                        mView?.onMoreMyDoingList(response.body().data)
                    }
                }
            })
    }

}
