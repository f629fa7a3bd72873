/*
 * Fetches one page of a user's reading records from the PERSONAL_HOME_PAGE_READ endpoint and
 * passes them to the view. The page and user id are posted, and the callback chooses the view
 * method by page number. Page 1 goes to the first-list method and any other page to the load-more
 * one, while errors go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserCenterReadContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserCenterReadBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserCenterReadPresenter(view: UserCenterReadContract.View) : BasePresenter<UserCenterReadContract.View>(view), UserCenterReadContract.Presenter<UserCenterReadContract.View> {
    override fun getUserCenterReadList(page: Int, id: Int) {
        OkGo.post<ResultDataBean<ListDataBean<UserCenterReadBean>>>(Api.PERSONAL_HOME_PAGE_READ)
            .tag(mObject)
            .params("page", page)
            .params("uid", id)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<UserCenterReadBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                // response.body().data is passed to the view unchanged, with no check here for an
                // empty or missing list.
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<UserCenterReadBean>>>) {
                    if (page == 1) {
                        mView?.onUserCenterReadList(response.body().data)
                    } else {
                        mView?.onMoreUserCenterReadList(response.body().data)
                    }
                }
            })
    }
}
