/*
 * Backs a dynamic's detail screen with two independent requests, one for the dynamic itself and
 * one for its paged comments, both keyed by dynamic_id. Neither request waits on the other, so
 * their callbacks can arrive in either order. Each POST is tagged with mObject and parsed by
 * JsonCallback, and failures from either one go to the same showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DynamicDetailContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.DynamicCommentBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DynamicDetailPresenter(view: DynamicDetailContract.View) :
    BasePresenter<DynamicDetailContract.View>(view),
    DynamicDetailContract.Presenter<DynamicDetailContract.View> {
    override fun getComment(id: Int, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<DynamicCommentBean>>>(Api.DYNAMIC_COMMENT_LIST)
            .tag(mObject)
            .params("dynamic_id", id)
            .params("page", page)
            .execute(object :
                JsonCallback<ResultDataBean<ListDataBean<DynamicCommentBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DynamicCommentBean>>>) {
                    // Page 1 goes to onCommentList to start the list afresh; page 2 and beyond go
                    // to onMoreCommentList to be appended.
                    if (page == 1) {
                        mView?.onCommentList(response.body().data)
                    } else {
                        mView?.onMoreCommentList(response.body().data)
                    }
                }
            })
    }

    /**
     * This request carries no page, so each call reloads the whole dynamic, independently of the
     * comment pages already loaded.
     */
    override fun getData(id: Int) {
        OkGo.post<ResultDataBean<DynamicBean>>(Api.HOME_DYNAMIC_DETAIL)
            .tag(mObject)
            .params("dynamic_id", id)
            .execute(object : JsonCallback<ResultDataBean<DynamicBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<DynamicBean>>) {
                    mView?.onDynamicDetailData(response.body().data)
                }
            })
    }
}
