/*
 * Fetches one page of a user's reading list for a given book and passes it to the view. The
 * request carries page, book_id and uid. The callback sends page 1 to onUserCenterReadList and
 * every other page to onMoreUserCenterReadList, and errors go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserCenterReadListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserCenterReadListBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserCenterReadListPresenter(view: UserCenterReadListContract.View) : BasePresenter<UserCenterReadListContract.View>(view), UserCenterReadListContract.Presenter<UserCenterReadListContract.View> {
    override fun getUserCenterReadList(page: Int, bookId: Int, userId: Int) {
        OkGo.post<ResultDataBean<ListDataBean<UserCenterReadListBean>>>(Api.PERSONAL_HOME_PAGE_READ_LIST)
            .tag(mObject)
            .params("page", page)
            .params("book_id", bookId)
            .params("uid", userId)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<UserCenterReadListBean>>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<UserCenterReadListBean>>>) {
                    // Calls go through mView?. so a result that arrives while mView is null is
                    // dropped with no error. A page value of 0 is not 1, so it would be routed as
                    // more data.
                    if (page == 1) {
                        mView?.onUserCenterReadList(response.body().data)
                    } else {
                        mView?.onMoreUserCenterReadList(response.body().data)
                    }
                }
            })
    }
}
