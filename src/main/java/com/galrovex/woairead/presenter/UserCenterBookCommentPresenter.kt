/*
 * Loads one page of book comments for a given user and routes page 1 and later pages to separate
 * view callbacks. The request goes through OkGo tagged with mObject, and errors reach the view
 * through showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserCenterBookCommentContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserCenterBookCommentBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserCenterBookCommentPresenter(view: UserCenterBookCommentContract.View) :
    BasePresenter<UserCenterBookCommentContract.View>(view),
    UserCenterBookCommentContract.Presenter<UserCenterBookCommentContract.View> {

    /**
     * The id argument is sent as uid, together with page.
     */
    override fun getUserCenterBookComment(page: Int, id: Int) {
        OkGo.post<ResultDataBean<ListDataBean<UserCenterBookCommentBean>>>(Api.PERSONAL_HOME_PAGE_BOOK_COMMENT)
            .tag(this.mObject)
            .params("page", page)
            .params("uid", id)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<UserCenterBookCommentBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<UserCenterBookCommentBean>>>) {
                    // A first-page call, page == 1, reaches onUserCenterBookCommentList; page 2
                    // and every other value reach onMoreUserCenterBookCommentList.
                    if (page == 1) {
                        mView?.onUserCenterBookCommentList(response.body().data)
                    } else {
                        mView?.onMoreUserCenterBookCommentList(response.body().data)
                    }
                }
            })
    }


}
