/*
 * Backs an activity's bonus screen with two independent requests keyed by activity_id.
 * getDetailBonus loads a single DoingBonusBean, and getDoingBonusList pages through
 * DoingBonusListBean entries. The list sends page 1 to onDoingBonusList and every later page to
 * onMoreDoingBonusList. Both calls share mObject as their OkGo tag and route failures to
 * showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DoingBonusContract
import com.galrovex.woairead.entity.DoingBonusBean
import com.galrovex.woairead.entity.DoingBonusListBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DoingBonusPresenter(view: DoingBonusContract.View) :
        BasePresenter<DoingBonusContract.View>(view),
        DoingBonusContract.Presenter<DoingBonusContract.View> {
    /**
     * For example, getDoingBonusList(7, 3) posts activity_id=7 and page=3, and the parsed page
     * arrives in onMoreDoingBonusList because 3 is not 1.
     */
    override fun getDoingBonusList(id: Int, page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<DoingBonusListBean>>>(Api.DOING_DETAIL_BONUS_LIST)
                .tag(mObject)
                .params("activity_id", id)
                .params("page", page)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<DoingBonusListBean>>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DoingBonusListBean>>>) {
                        if (page == 1) {
                            mView?.onDoingBonusList(response.body().data)
                        } else {
                            mView?.onMoreDoingBonusList(response.body().data)
                        }
                    }
                })
    }

    /**
     * Sends no page parameter. Its failure uses the same showApiError as the list, so the view
     * gets one error callback for either request.
     */
    override fun getDetailBonus(id: Int) {
        OkGo.post<ResultDataBean<DoingBonusBean>>(Api.DOING_DETAIL_BONUS)
                .tag(mObject)
                .params("activity_id", id)
                .execute(object : JsonCallback<ResultDataBean<DoingBonusBean>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<DoingBonusBean>>) {
                        mView?.onDoingBonus(response.body().data)
                    }
                })
    }
}
