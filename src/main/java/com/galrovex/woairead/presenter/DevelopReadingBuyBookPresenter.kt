/*
 * Drives the buy-book screen's two server calls. getBuyData fetches a DevelopReadingBuyBookBean
 * for a book, answer and address, and pay submits an order and returns a PayDataBean. Both post
 * form parameters tagged with the presenter's mObject, which lets OkGo cancel them as a group, and
 * both report failures to the view's showApiError. Nothing in this class orders the two calls, and
 * pay does not read any result of getBuyData.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.DevelopReadingBuyBookContract
import com.galrovex.woairead.entity.DevelopReadingBuyBookBean
import com.galrovex.woairead.entity.PayDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class DevelopReadingBuyBookPresenter(view: DevelopReadingBuyBookContract.View) :
        BasePresenter<DevelopReadingBuyBookContract.View>(view),
        DevelopReadingBuyBookContract.Presenter<DevelopReadingBuyBookContract.View> {
    /**
     * Arguments are renamed on the way out: bookId is sent as goods_id, answerId as wid, num as
     * number and addressId as address_id, and field is always the fixed string android_price.
     */
    override fun pay(bookId: String, answerId: String, num: String, addressId: String, pay_type: String) {
        OkGo.post<ResultDataBean<PayDataBean>>(Api.DEVELOP_READING_BUY_BOOK_PAY)
                .tag(mObject)
                .params("goods_id", bookId)
                .params("wid", answerId)
                .params("number", num)
                .params("address_id", addressId)
                .params("pay_type", pay_type)
                .params("field", "android_price")
                .execute(object : JsonCallback<ResultDataBean<PayDataBean>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<PayDataBean>>) {
                        mView?.onPayData(response.body().data)
                    }
                })
    }

    /**
     * The same address value goes out here under the key site_id, not address_id as in pay, and no
     * number or pay_type is sent.
     */
    override fun getBuyData(bookId: String, answerId: String, addressId: String) {
        OkGo.post<ResultDataBean<DevelopReadingBuyBookBean>>(Api.DEVELOP_READING_BUY_BOOK_DATA)
                .tag(mObject)
                .params("goods_id", bookId)
                .params("wid", answerId)
                .params("site_id", addressId)
                .execute(object : JsonCallback<ResultDataBean<DevelopReadingBuyBookBean>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<DevelopReadingBuyBookBean>>) {
                        mView?.onBuyData(response.body().data)
                    }
                })
    }
}
