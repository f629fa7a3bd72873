/*
 * Loads the user's collected items page by page from the server. The first page is handed to the
 * view separately from later pages, so the view can reset its list or append to it.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MyCollectContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MyCollectPresenter(view: MyCollectContract.View) : BasePresenter<MyCollectContract.View>(view), MyCollectContract.Presenter<MyCollectContract.View> {
    /**
     * Page 1 is reported through onCollectList and every other page through onMoreCollectList. For
     * example, getCollectData(3) appends.
     */
    override fun getCollectData(page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<IssueFollowBean.Data>>>(Api.MY_COLLECT)
            .tag(mObject)
            .params("page", page)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<IssueFollowBean.Data>>>() {
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<IssueFollowBean.Data>>>) {
                    if (page == 1) mView?.onCollectList(response.body().data)
                    else mView?.onMoreCollectList(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
