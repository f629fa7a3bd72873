/*
 * Loads one page of comments for a user, filtered by a day string, and routes the first page and
 * later pages to separate view callbacks. The request is tagged with mObject, and errors go to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UserCenterCommentContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.entity.UserCenterCommentBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class UserCenterCommentPresenter(view: UserCenterCommentContract.View) :
    BasePresenter<UserCenterCommentContract.View>(view),
    UserCenterCommentContract.Presenter<UserCenterCommentContract.View> {
    /**
     * day is sent exactly as given, even when empty, unlike the keyword in
     * SimpleBookListPresenter, which is skipped when blank; id goes out as uid.
     */
    override fun getUserCenterComment(page: Int, day: String, id: Int) {

        OkGo.post<ResultDataBean<ListDataBean<UserCenterCommentBean>>>(Api.PERSONAL_HOME_PAGE_COMMENT)
            .tag(this.mObject)
            .params("page", page)
            .params("day", day)
            .params("uid", id)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<UserCenterCommentBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<UserCenterCommentBean>>>) {
                    // For example, page 1 reaches onUserCenterCommentList, while page 2 reaches
                    // onMoreUserCenterCommentList.
                    if (page == 1) {
                        mView?.onUserCenterCommentList(response.body().data)
                    } else {
                        mView?.onMoreUserCenterCommentList(response.body().data)
                    }
                }
            })

    }

}
