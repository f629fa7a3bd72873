/*
 * Loads an activity's ranking as a paged list of DoingDetailRankingBean entries, plus a separate
 * request for one DoingDetailRankingBean from MY_DOING_DETAIL_RANKING. The two calls share only
 * the activity_id and the mObject tag, so they may finish in either order. List failures reach the
 * view through showApiError. A failure of the single-entry request is only logged and gives the
 * view no callback.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingDetailRankingContract
import com.galrovex.woairead.entity.DoingDetailRankingBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingDetailRankingPresenter(view: DoingDetailRankingContract.View) :
        BasePresenter<DoingDetailRankingContract.View>(view),
        DoingDetailRankingContract.Presenter<DoingDetailRankingContract.View> {
    /**
     * Page 1 is delivered through onDoingDetailRankingList, and every other page number goes
     * through onMoreDoingDetailRankingList; for example, page 2 is the next load after the first.
     */
    override fun getDetailRankingList(id: Int, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<DoingDetailRankingBean>>>(Api.DOING_DETAIL_RANKING)
                .tag(mObject)
                .params("activity_id", id)
                .params("page", page)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<DoingDetailRankingBean>>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DoingDetailRankingBean>>>) {
                        if (page == 1) {
                            mView?.onDoingDetailRankingList(response.body().data)
                        } else {
                            mView?.onMoreDoingDetailRankingList(response.body().data)
                        }
                    }

                })
    }

    /**
     * No page parameter is sent: one entry is requested for the given activity_id and passed to
     * onDoingDetailMyRanking as returned.
     */
    override fun getDetailMyRanking(id: Int) {
        OkGo.post<ResultDataBean<DoingDetailRankingBean>>(Api.MY_DOING_DETAIL_RANKING)
                .tag(mObject)
                .params("activity_id", id)
                .execute(object : JsonCallback<ResultDataBean<DoingDetailRankingBean>>() {
                    override fun onError(e: ApiException) {
                        // Only logged: the view's showApiError would re-open the list's load-more.
                        e.toString().logE("DoingDetailRankingPresenter")
                    }

                    // This is the only path to the view for this request, so after a failure the
                    // view keeps whatever it showed before.
                    override fun onSuccess(response: Response<ResultDataBean<DoingDetailRankingBean>>) {
                        mView?.onDoingDetailMyRanking(response.body().data)
                    }
                })
    }
}
