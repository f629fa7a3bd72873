/*
 * Loads one page of follow or fans entries from whatever endpoint the caller passes in, posting
 * the page number and handing the parsed list data to the view. The same page value then decides
 * which view callback gets the result, and any ApiException goes to showApiError instead.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.FollowOrFansListContract
import com.galrovex.woairead.entity.FollowOrFansBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class FollowOrFansListPresenter(view: FollowOrFansListContract.View) : BasePresenter<FollowOrFansListContract.View>(view), FollowOrFansListContract.Presenter<FollowOrFansListContract.View> {
    /**
     * The endpoint is not fixed here, so this one request serves whichever list the api string
     * names.
     */
    override fun getFollowList(api: String, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<FollowOrFansBean>>>(api)
                .tag(mObject)
                .params("page", page)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<FollowOrFansBean>>>() {
                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<FollowOrFansBean>>>) {
                        // Only page 1 counts as a fresh load; page 2, and also page 0, go to
                        // onMoreFollowList.
                        if (page == 1) {
                            mView?.onFollowList(response.body().data)
                        } else {
                            mView?.onMoreFollowList(response.body().data)
                        }
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

}
