/*
 * Loads develop-reading orders from the MY_DEVELOP_READING_ORDER endpoint one page at a time,
 * wrapped in ListDataBean. Each page is passed to the view through
 * DevelopReadingAnswerOrderContract callbacks, and requests are tagged with mObject so OkGo can
 * cancel them together.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DevelopReadingAnswerOrderContract
import com.galrovex.woairead.entity.DevelopReadingOrderBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DevelopReadingOrderPresenter(view: DevelopReadingAnswerOrderContract.View) :
        BasePresenter<DevelopReadingAnswerOrderContract.View>(view),
        DevelopReadingAnswerOrderContract.Presenter<DevelopReadingAnswerOrderContract.View> {
    /**
     * Only page is sent. With page 1 the list goes to onOrderList, and with 2 or any other value
     * it goes to onMoreOrderList.
     */
    override fun getOrderList(page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<DevelopReadingOrderBean>>>(Api.MY_DEVELOP_READING_ORDER)
                .tag(mObject)
                .params("page", page)
                .execute(object : JsonCallback<ResultDataBean<ListDataBean<DevelopReadingOrderBean>>>() {
                    // showApiError gets no page number, so the view cannot tell from this call
                    // whether the first page or a later one failed.
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<ListDataBean<DevelopReadingOrderBean>>>) {
                        if (page == 1) {
                            mView?.onOrderList(response.body().data)
                        } else {
                            mView?.onMoreOrderList(response.body().data)
                        }
                    }
                })
    }
}
